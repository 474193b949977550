/*
 * Empty class with no fields or methods.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.notification;

public class NotificationPresenter {
}
