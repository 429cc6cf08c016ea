// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no package registry serves:
// only the members this app calls. Thrown when the printer cannot be reached or written to.
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
