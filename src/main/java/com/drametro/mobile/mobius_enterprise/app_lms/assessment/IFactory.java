/*
 * Creation contract with a full form taking a type id and two longs and a short form taking only
 * the id. Results are untyped Objects, and implementations may return null.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

interface IFactory {
    Object create(int id, long meta1, long meta2);
    Object create(int id);
}
