package com.dorvevik.tonicapp.feature.home.activity;
public class HomeNavActivity extends androidx.appcompat.app.AppCompatActivity {}
