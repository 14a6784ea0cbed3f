package cn.callatec.app.activity;

/**
 * 更换头像：选择照片页（SelectFromAlbum），结果 photo_path，图片的 Base64 文本在 B_picpath
 */
public class Per_PhotoUserActivity extends SelectFromAlbum {
}
