/*
 * Fragment that shows the activity_per layout. It inflates with attachToRoot false because the
 * fragment manager attaches the returned view itself.
 */
package cn.callatec.app.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_content_Activity  extends Fragment{
	
	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	       return inflater.inflate(R.layout.activity_per, container, false);
	   }

	   
}
