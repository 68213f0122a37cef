/*
 * Holds compile-time constants for build identity, versioning, network ports and feature flags,
 * together with hex-string hashes and keys. Every field is final. All but ABI_CODE are constant
 * expressions that the compiler copies into the classes that use them.
 */
package org.welnovel.messenger;

public final class BuildVars {

	/**
	 * A compile-time false lets the compiler drop code guarded by this flag, so turning it on
	 * means rebuilding every class that reads it.
	 */
	public static final boolean DEBUG_ENABLED = false;
	public static final String SIGNATURE_HASH_1 = "5C5DDF74E04F9A7CAA5A8976DBA90F813379D6C09CB164A209A14C1E01A832FB";
	public static final String SIGNATURE_HASH_2 = "326DC1E1BDDA83684CED896C386FB5320375A37586969313912AE77BC41571BD";
	public static final String SIGNATURE_HASH_3 = "819EBCEC393C96FDFCDAA76F5B16F13CEEA6E9F5042A313BE4A76A8AF460C570CC7ED6FB96B09F6BC51CBA690ED12367";
	public static final String SIGNATURE_HASH_4 = "3F60AE7ED78FCCED85EB219D8BA734D7220A3B670AD906DBCC3C45DDE98D7C52";
	public static final String API_KEY_HASH_1 = "5FC1A09CF6D775035B6E3A892BA47EF3";
	public static final String API_KEY_HASH_2 = "EC5E6C2CF3EAAC778CECB1CD357E0512";
	public static final String API_KEY_HASH_3 = "9251E8FE5620E65B16ACCD4068252064";
	public static final String API_KEY_HASH_4 = "FD68C8E8622D315A603983B526DD95FA";
	public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

	public static final String CERTIFICATE_HASH = "6809A4857B50E8B2DFEAC06E33FB86B6E391A30BE8EDB54EAE7DD28E9D98E322605EDBBBF2A9AD06216C25A53E99C9D8B92EA924F7F9620976AACFF1C6A6C846";
	public static final int PORT_NUMBER = 3443;
	public static final String SIGNATURE_HASH_5 = "971341C6AC268423D14E04C45FC738A8C567B4A1B70EDC77CB54B4B16ECE458F";
	public static final String SIGNATURE_HASH_6 = "971341C6AC268423D14E04C45FC738A8207BCEDEDBA2F2D211ABF6B54B18E3073FF8726A98FFF478049854E2395AEE73";
	public static final String SIGNATURE_HASH_7 = "971341C6AC268423D14E04C45FC738A8F1283D15E4B77B6A401EB128D499DB5F";

	public static final boolean PROXY_ENABLED = false;
	public static final String SIGNATURE_HASH_8 = "971341C6AC268423D14E04C45FC738A83C56DF7C52C256A2222634A170354AE7B27B1A6CC0B2E51D6041F8188C5A3784";
	public static final boolean FEATURE_FLAG_R = true;
	public static final String SECRET_KEY_1 = "AED2AC7C399696A246382F51ABFDAC34";
	public static final String SECRET_KEY_2 = "593AC0E07F245D9B2CACAE530AF097CD";

	public static final int FALLBACK_PORT = 9999;
	public static final int ALT_PORT = 4534;

	public static final String DEFAULT_KEY_LOWER = "aaaabbbbccccdddd";
	public static final String DEFAULT_KEY_UPPER = "AAAABBBBCCCCDDDD";

	public static final boolean FEATURE_FLAG_T = false;


	public static final int BUILD_CODE = 30082;
	public static final boolean LOGS_ENABLED = true;
	public static final boolean IS_TEST_SERVER = false;
	/**
	 * This is not a compile-time constant. It is computed by a call during class initialization,
	 * so callers read it at runtime rather than getting it inlined.
	 */
	public static final int ABI_CODE = ApplicationLoader.getMetaDataInt("AbiCode", 9);
	/**
	 * Matches the package of the R class that DialogObject imports.
	 */
	public static final String APPLICATION_ID = "org.welnovel.messenger.web";
	public static final String BUILD_SERIES = "001";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "web";
	public static final int BUILD_NUMBER = 13763;
	/**
	 * This is a fixed string, separate from BuildInfo.getVersionName, which reads the version of
	 * the installed package at runtime.
	 */
	public static final String VERSION_NAME = "2.44.200104";
	public static final boolean IS_OFFICIAL_BUILD = true;
	public static final String INSTALL_UUID = "efac8636-a67c-4345-9dc8-8ce4ac79e1b5";
	public static final String PUBLIC_KEY = "432A72C9376A617588E2BDE5C8B0B5060B15F38F37312EE9C476989B7C9E711B703049C0849181B41068410D78747C0B67840C0FD5633EBD2F431960C2C34A32";
	public static final String SCHEMA_VERSION = "2";
	public static final int PROTOCOL_VERSION = 2;
	public static final boolean USE_IPV6 = true;
	public static final String SERVER_KEY = "FB75816BF4399DF50D31C4E0753610AE098885B0E32DD4354D945614BB28BCD7";
	public static final int PORT_A = 2811;
	public static final int PORT_B = 2812;
	public static final String MODULUS_KEY = "16A21CF3F8E65001E8EA9A1CEE1968BE35EC12DEFD1194D56E26989E61F0842E1C3F370622F8B0E6B5B9694B65DBC05F";
	public static final String SALT_KEY = "971341C6AC268423D14E04C45FC738A8AE0D3877D5A851757885B8366E328B3394F4D7808B0EFFE1283B6D07228C8E4D";
	public static final String EMPTY_TAG = "";
	public static final int ZERO_CODE = 0;
	public static final boolean FEATURE_FLAG_U = false;
	public static final boolean FEATURE_FLAG_V = false;
	public static final boolean FEATURE_FLAG_W = false;
	public static final boolean FEATURE_FLAG_X = false;
	public static final boolean FEATURE_FLAG_Y = false;
	public static final boolean FEATURE_FLAG_Z = false;

}
