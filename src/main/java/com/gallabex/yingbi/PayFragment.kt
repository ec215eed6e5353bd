package com.gallabex.yingbi

import android.widget.ImageView

var payButton: ImageView? = null
