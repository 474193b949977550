/*
 * Declares no methods; implementing it adds only the type.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

public interface IAskExpertResponseView {
}
