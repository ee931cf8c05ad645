/*
 * An empty view model with no fields or methods of its own.
 */
package com.example.magictools.ui.picture;

import androidx.lifecycle.ViewModel;

public class PictureViewModel extends ViewModel {
}
