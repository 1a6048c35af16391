/*
 * Two callbacks: the picked image's path with its result Intent, and cleanMessage.
 */
package com.example.carloan.inter;

import android.content.Intent;

public interface PhotoInter {
    void onImageListener(String mPhoto,Intent data);

    void cleanMessage();
}
