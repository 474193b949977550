/*
 * Empty view contract for the notification screen; it declares no methods.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.notification;

public interface INotificationView {

}
