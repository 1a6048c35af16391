/*
 * Single callback asking an implementer to go to a URL under a given title.
 */
package com.example.carloan.inter;

public interface SecondaryTypeInterface {
    void goDestination(String title, String mURL);
}
