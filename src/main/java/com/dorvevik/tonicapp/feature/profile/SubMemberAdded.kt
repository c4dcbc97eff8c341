package com.dorvevik.tonicapp.feature.profile

/** A screen that is told when a family member has been added. */
interface SubMemberAdded
