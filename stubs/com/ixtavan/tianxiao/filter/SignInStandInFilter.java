/*
 * Stand-in for the sign-in, a service this project cannot have: it takes the org id and the
 * cascade id (the sub-account; none for the org's main account) from the request's headers
 * orgId and cascadeId, where the real filter takes them from the login.
 */
package com.ixtavan.tianxiao.filter;

import java.io.IOException;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

@Component
public class SignInStandInFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		TianxiaoPCContext.setOrgId(toInteger(request.getHeader("orgId")));
		TianxiaoPCContext.setTXCascadeId(toInteger(request.getHeader("cascadeId")));
		try {
			chain.doFilter(request, response);
		} finally {
			TianxiaoPCContext.setOrgId(null);
			TianxiaoPCContext.setTXCascadeId(null);
		}
	}

	private static Integer toInteger(String header) {
		return header == null ? null : Integer.valueOf(header);
	}
}
