// Stand-in for the EasyImage picker (not the real library): where a picked image came from.
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY, CAMERA_IMAGE
}
