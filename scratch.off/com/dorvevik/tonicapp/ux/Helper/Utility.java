package com.dorvevik.tonicapp.ux.Helper;
public class Utility {
    public static void setPageTitle(androidx.appcompat.widget.Toolbar toolbar, String title) {}
}
