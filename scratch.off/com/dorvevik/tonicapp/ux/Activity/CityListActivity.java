package com.dorvevik.tonicapp.ux.Activity; public class CityListActivity extends androidx.appcompat.app.AppCompatActivity {}
