/* Stand-in for the Rong server-API client's FormatType: the answer format asked for (the app asks for json). */
package net.syreno.rong.models;

public enum FormatType {
	json
}
