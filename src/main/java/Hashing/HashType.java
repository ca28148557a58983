/*
 * Supported hash algorithms; each constant's ordinal is the type code sent to the native engine.
 */
package Hashing;

public enum HashType
{
	htMD5,
	htSHA1,
	htSHA224,
	htSHA256,
	htSHA384,
	htSHA512,
	htSHA3_256;
}
