// Stand-in for the host app's URL check service, which no registry serves: one check's answer.
package meri.service.urlcheck;

public class UrlCheckResult {

    /** Nonzero when the URL could not be checked. */
    public int errorCode;
    /** 0 for a URL with no known risk. */
    public int result;
    public int riskType;
}
