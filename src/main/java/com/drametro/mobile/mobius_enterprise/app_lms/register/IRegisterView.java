/*
 * View interface with no methods; RegisterActivity implements it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.register;

public interface IRegisterView {
}
