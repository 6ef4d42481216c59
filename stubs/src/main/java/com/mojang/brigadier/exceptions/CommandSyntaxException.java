// Stand-in for Mojang's Brigadier (not served by any registry): a rejected command line.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
