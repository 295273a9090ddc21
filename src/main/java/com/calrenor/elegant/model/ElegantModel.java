/*
 * Declares the one method by which each model hands its picture URL to the store's image loading.
 */
package com.calrenor.elegant.model;

/**
 * Anything the store shows a picture for: ElegantManager loads getImageUrl() into the view whose
 * tag is the model, and ThemeImageListener sets the picture only while the tag still gives that URL.
 */
public interface ElegantModel {

    String getImageUrl();
}
