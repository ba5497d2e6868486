/*
 * A class with no fields or methods.
 */
package es.lantemex.es.apps.drcuaicap.bean;

public class PuntosBean {
}
