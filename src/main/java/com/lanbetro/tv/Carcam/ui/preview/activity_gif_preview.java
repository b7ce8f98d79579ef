package com.lanbetro.tv.Carcam.ui.preview;

/**
 * 动图预览：如图片预览，显示 extra "item"（Data）的图片和描述
 */
public class activity_gif_preview extends activity_img_preview {
}
