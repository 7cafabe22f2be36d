/*
 * Abstract message and argument-list pair whose storage is left entirely to subclasses.
 */
package com.renlador.storageconnector;

import com.renlador.annotation.NotNull;
import com.renlador.annotation.Nullable;

import java.util.List;

@SuppressWarnings("All")
public abstract class AuditLog {

    public abstract String getMessage();
    public abstract void setMessage(String message);
    public abstract @NotNull List<String> getArguments();
    public abstract void setArguments(@Nullable List<String> arguments);


    /**
     * Nulls both values through the setters, yet getArguments stays declared non-null afterwards.
     */
    public void clear(){
        setMessage(null);
        setArguments(null);
    }
}
