/*
 * Package-private enum whose only constant is BS128, hidden from code outside this package.
 */
package com.renlador.storageconnector;

enum AuthCryptoBlockSize {BS128}
