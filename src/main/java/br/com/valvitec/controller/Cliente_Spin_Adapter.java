/*
 * Declares an empty class with no fields or methods.
 */
package br.com.valvitec.controller;

public class Cliente_Spin_Adapter {
}
