/*
 * Wraps every incoming request in a MultiReadHttpServletRequest and passes that wrapper, not the
 * original, down the filter chain. It also logs the request's "requestIdtifier" parameter on the
 * way through.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MultiReadFilter implements Filter {

	private final Logger logger = LoggerFactory.getLogger(MultiReadFilter.class);
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// The cast assumes an HTTP request; any other ServletRequest fails here with a
		// ClassCastException before the chain runs.
		MultiReadHttpServletRequest multiReadRequest = new MultiReadHttpServletRequest((HttpServletRequest) request);
		
		logger.info("====================doFilter====================");
		// The parameter is read from the unwrapped request and is logged as "null" when the client
		// did not send it.
		logger.info("================= " + request.getParameter("requestIdtifier") + " ====================");
		
		// Later filters and the handler see only the wrapper, so anything they read comes through
		// MultiReadHttpServletRequest.
		chain.doFilter(multiReadRequest, response);
	}

}
