package BraraNex;

/** Base type of the OpenPGP key objects. */
abstract class KeyBase {
}
