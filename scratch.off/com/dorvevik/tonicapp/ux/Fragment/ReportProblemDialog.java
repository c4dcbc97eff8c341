package com.dorvevik.tonicapp.ux.Fragment; public class ReportProblemDialog { public ReportProblemDialog(android.content.Context c) {} public void show() {} }
