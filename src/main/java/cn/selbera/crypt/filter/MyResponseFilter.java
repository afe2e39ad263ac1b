package cn.selbera.crypt.filter;

import cn.selbera.crypt.config.CryptProperties;
import cn.selbera.crypt.handler.ThreadLocalHandler;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.util.ContentCachingResponseWrapper;

@Component
public class MyResponseFilter implements Filter {

    @Resource
    private CryptProperties cryptProperties;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // 清除上一个请求在该线程留下的解密标记
        ThreadLocalHandler.tokenContext.remove();
        // The chain writes into this wrapper's cache instead of the client, so the body can be
        // rewritten before anything is sent.
        ContentCachingResponseWrapper responseWrapper = new ContentCachingResponseWrapper(httpResponse);

        chain.doFilter(request, responseWrapper);

        byte[] content = responseWrapper.getContentAsByteArray();
        // Only a wrapped response is rewritten; any other goes out with its bytes unchanged.
        if(cryptProperties.isGlobalEnable() && cryptProperties.isEncryptionRequired() && StringUtils.isNotBlank(cryptProperties.getResponseFilterEncryptJsonField())){
            // The cached bytes are decoded as UTF-8 and written back as UTF-8 below.
            String contentString = new String(content, StandardCharsets.UTF_8);
            // The body is escaped as a JSON string. Example: field "data" and body abc give {"data":"abc"}.
            contentString = JSON.toJSONString(Collections.singletonMap(cryptProperties.getResponseFilterEncryptJsonField(), contentString));

            // 将修改后的内容写回到原始的响应中
            responseWrapper.setContentType(httpResponse.getContentType());
            responseWrapper.setCharacterEncoding(StandardCharsets.UTF_8.name());
            // Drop the cached original body so it is not sent along with the rewritten one
            responseWrapper.resetBuffer();
            // This must come before copyBodyToResponse, which sends whatever the cache then holds to
            // the real response.
            responseWrapper.getWriter().write(contentString);
        }
        responseWrapper.copyBodyToResponse();
    }

    @Override
    public void destroy() {

    }
}
