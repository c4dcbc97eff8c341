package com.dorvevik.tonicapp.ux.Fragment; public class FeedbackFragmentDialogue { public FeedbackFragmentDialogue(android.content.Context c) {} public void show() {} }
