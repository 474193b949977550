/*
 * Empty class with no fields, constructors or methods declared.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.register;

public class RegisterModel {

}
