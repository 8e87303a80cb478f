package com.soldanor.j.batch;

/**
 * The characters that delimit the parts of an encoded update line.
 */
enum Delimiter {

    /** Between two field values of an update. */
    VALUE('|');

    final char symbol;

    Delimiter(char symbol) {
        this.symbol = symbol;
    }
}
