package com.torbero.superpower;

/**
 * 社团志图文页的预览(pic_style "1" 横图 / "2" 竖图), 确定后以结果码 22 交回裁剪页。
 */
public class MagazineImageViewLand extends MegazineLinkViewLand {

	@Override
	protected int resultCode() {
		return 22;
	}
}
