/*
 * Single callback, uploadTimeout, taking no arguments and returning nothing.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

public interface IAskExpertPostView {
    public void uploadTimeout();

}
