package com.dorvevik.tonicapp.feature.profile

import androidx.appcompat.app.AppCompatActivity

/** The profile screen, which is told of added family members. */
class ProfileActivity : AppCompatActivity(), SubMemberAdded
