/*
 * Declares an empty Serializable type with no fields or methods.
 */
package com.lanmerel.patient.register;

import java.io.Serializable;

public class TreatGuKe implements Serializable{
}
