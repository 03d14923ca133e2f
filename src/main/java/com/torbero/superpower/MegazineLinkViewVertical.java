package com.torbero.superpower;

/**
 * 社团志链接页的预览(竖图), 与横图相同。
 */
public class MegazineLinkViewVertical extends MegazineLinkViewLand {
}
