package com.dratetia.support.photomaster;

import androidx.fragment.app.Fragment;

/**
 * The base of fragments that take photos.
 */
public class PhotoMasterFragment extends Fragment {

    protected CLPMTakePhotoOptions.Builder createOptionsBuilder() {
        // Subclasses override this to preset options. The base gives an empty builder.
        return new CLPMTakePhotoOptions.Builder();
    }
}
