/*
 * Gives a retention policy context's scope as either ALLOW or DENY.
 */
package com.renlador.storageconnector.entitymodel;

public enum  RetentionPolicyScope
{
    ALLOW, DENY
}
