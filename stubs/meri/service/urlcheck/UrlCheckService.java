// Stand-in for the host app's online URL check, which no registry serves: it looks the URL's host up
// in a table of risky hosts (host to riskType) that the host hands it.
package meri.service.urlcheck;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class UrlCheckService {

    private final Map<String, Integer> mRiskyHosts;

    public UrlCheckService(Map<String, Integer> riskyHosts) {
        mRiskyHosts = riskyHosts;
    }

    public UrlCheckResult checkUrl(String url) {
        UrlCheckResult checkResult = new UrlCheckResult();
        try {
            Integer riskType = mRiskyHosts.get(new URI(url).getHost());
            if (riskType != null) {
                checkResult.result = 1;
                checkResult.riskType = riskType;
            }
        } catch (URISyntaxException e) {
            checkResult.errorCode = -1;
        }
        return checkResult;
    }
}
