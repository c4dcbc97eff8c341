package com.dorvevik.tonicapp.ux.Activity; public class CallDoctorActivity extends androidx.appcompat.app.AppCompatActivity {}
