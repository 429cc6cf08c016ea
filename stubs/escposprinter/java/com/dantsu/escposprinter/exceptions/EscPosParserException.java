// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no package registry serves:
// only the members this app calls. Thrown when the formatted text holds something it cannot print.
package com.dantsu.escposprinter.exceptions;

public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
