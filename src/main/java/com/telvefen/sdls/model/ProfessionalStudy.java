/*
 * Empty class: no fields, no methods, only the implicit default constructor.
 */
package com.telvefen.sdls.model;

public class ProfessionalStudy {
}
