/*
 * Lists AES as the only algorithm value and is visible outside this package.
 */
package com.renlador.storageconnector;

public enum AuthCryptoAlgorithm {AES}
