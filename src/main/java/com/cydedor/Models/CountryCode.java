/*
 * Plain record of a country's name, code and dial code, with public fields and no logic.
 */
package com.cydedor.Models;

public class CountryCode {
    public String name;
    public String code;
    public String dial_code;
}
