package cn.callatec.app.activity;

/**
 * 选择机构头像：与更换头像相同的选择照片页（SelectFromAlbum），结果 photo_path，图片的 Base64 文本在 B_picpath
 */
public class Manage_OrgImgActivity extends SelectFromAlbum {
}
