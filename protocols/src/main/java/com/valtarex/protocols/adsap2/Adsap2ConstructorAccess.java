package com.valtarex.protocols.adsap2;

/**
 * Marks the package-visible constructor of Adsap2ClientFactory.
 */
class Adsap2ConstructorAccess {
}
