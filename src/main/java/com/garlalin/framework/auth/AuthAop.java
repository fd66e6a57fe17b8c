/*
 * Wraps each public controller method matched by the pointcut with token checks, permission
 * checks, error handling and logging. doAround takes a token from the HTTP request (query
 * parameter, header or cookie) and lets a BaseRequest argument's own token take precedence. It
 * validates the token through JWTUtil, applies the @Ignore and @Auth rules, and passes the URL to
 * the first UrlAuthService found by ServiceLoader before running the controller. Caught exceptions
 * are logged with their stack trace and returned as BaseResponse failures. doAfterReturning logs
 * headers, parameters, BaseRequest arguments and the returned value with token values masked,
 * while a per-thread start time links the top of doAround to the timing line in its finally block.
 */
package com.garlalin.framework.auth;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garlalin.framework.auth.inout.UrlAuthRequest;
import com.garlalin.framework.auth.service.UrlAuthService;
import com.garlalin.framework.common.annotation.Auth;
import com.garlalin.framework.common.annotation.Ignore;
import com.garlalin.framework.dto.inout.BaseRequest;
import com.garlalin.framework.dto.inout.BaseResponse;
import com.garlalin.framework.errorcode.common.ImtiResponse;
import com.garlalin.framework.errorcode.common.ResponseCode;
import com.garlalin.framework.jwt.common.JWTUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.support.StandardMultipartHttpServletRequest;

/**
 * Order(1) gives this aspect high precedence among ordered aspects, so its around advice wraps
 * theirs.
 */
@Aspect
@Component
@Order(1)
public class AuthAop {

    private static final Logger logger = LoggerFactory.getLogger(AuthAop.class);
    /**
     * Filled by sendErrorMessage with, in order, class name, method name, the first argument as
     * JSON and the stack trace text.
     */
    public String ERROR_FORMAT = "api调用出错:%s, 方法%s,参数%s,异常%s";
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Set near the top of doAround and read in its finally block, both on the thread handling the
     * call.
     */
    private static ThreadLocal<Long> requestStartTime = new ThreadLocal<>();

    //当前系统id
    @Value("${plt.systemId}")
    private String systemId;


    /**
     * Matches public methods of classes in a controller package one or two levels below
     * com.garlalin.marketing; for example com.garlalin.marketing.file.controller.UploadController
     * matches the second pattern.
     */
    @Pointcut("execution(public * com.garlalin.marketing.*.*.controller.*.*(..)) || " +
            " execution(public * com.garlalin.marketing.*.controller.*.*(..)) " )
    public void webaop() {

    }

    @Around(value = "webaop()")
    public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
        Object[] params = pjp.getArgs();
        // Resolved from the servlet request before any argument is inspected; tokens found in
        // arguments later replace it.
        String token = getToken();

        String targetClassName = pjp.getTarget().getClass().getName();
        String targetMethodName = pjp.getSignature().getName();

        // True only when the method name is a suffix of "health", such as a method named health;
        // the same test in finally keeps the set and the read paired.
        if (!"health".endsWith(targetMethodName)) {
            requestStartTime.set(System.currentTimeMillis());
        }

        Method method = getMethod(pjp);

        // Annotations are read from the method in the join point's signature, so @Ignore and @Auth
        // take effect only when placed on that method.
        Ignore ignore = method.getAnnotation(Ignore.class);
        Auth auth = method.getAnnotation(Auth.class);

        try {
            //不需要鉴权的直接放过
            if(ignore != null){
                // Ignored methods skip token parsing and the URL check but still pass through the
                // catch blocks and finally.
                return pjp.proceed(params);
            }

            /**
             * 优先从方法参数中取出token
             * 如果接收到baseRequest ,优先使用 baseRequest 中的token
             */
            BaseRequest<?> baseRequest = null;

            if (params.length > 0) {
                for (Object param : params) {
                    // A BaseRequest argument ends the search, so arguments after it are not
                    // examined.
                    if (param instanceof BaseRequest){
                        baseRequest = (BaseRequest<?>) param;
                        break;
                    }else if(param instanceof StandardMultipartHttpServletRequest){
                        //由于上传文件接口接收文件流 不接收baseRequest 无法在ProceedingJoinPoint中取出baseRequest 所以做以下操作
                        token = ((StandardMultipartHttpServletRequest) param).getRequest().getHeader("Authorization");
                        // A multipart upload brings no BaseRequest, so one is built with the
                        // current milliseconds as seq and the Authorization header of the wrapped
                        // request as token.
                        baseRequest  = new BaseRequest();
                        baseRequest.setSeq(String.valueOf(System.currentTimeMillis()));
                        baseRequest.setToken(token);
                    }

                    // For the upload controller, each non-BaseRequest argument replaces
                    // baseRequest with a new one, so the last such argument sets the seq.
                    if(targetClassName.equals("com.garlalin.marketing.file.controller.UploadController")){
                        baseRequest  = new BaseRequest();
                        baseRequest.setSeq(String.valueOf(System.currentTimeMillis()));
                        baseRequest.setToken(token);
                    }
                }
            }

            //优先使用 baseRequest 中的token
            if(!ObjectUtils.isEmpty(baseRequest)){
                // A non-empty token inside BaseRequest wins; otherwise the request token is copied
                // into it so UrlAuthService and the controller see it.
                if(!StringUtils.isEmpty(baseRequest.getToken())){
                    token = baseRequest.getToken();
                }else if(!StringUtils.isEmpty(token)){
                    baseRequest.setToken(token);
                }
            }

            // Empty tokens are not parsed; an exception from parseJWT reaches the catch blocks,
            // and the caller gets a failure instead of the controller result.
            if (!StringUtils.isEmpty(token)) {
                //判断token是否有效，无效直接抛到异常处理
                JWTUtil.parseJWT(token);
            }

            // Without @Auth an empty token still goes on to the URL check; with it, the call stops
            // here and the controller never runs.
            if(auth != null){
                //只需要鉴权直接判空
                if(StringUtils.isEmpty(token)) {
                    return new BaseResponse(ResponseCode.TOKEN_UNAUTHORIZED, "token.empty");
                }
            }

            //验证 权限 等
            UrlAuthService urlAuthService = loadUrlAuthService();

            // When no provider is found the permission step is skipped; execute's result is not
            // read, so only an exception from it stops the call.
            if(urlAuthService != null){
                HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
                UrlAuthRequest urlAuthRequest = new UrlAuthRequest(request.getRequestURI(), request);
                urlAuthRequest.setBaseRequest(baseRequest);
                urlAuthRequest.setSystemId(systemId);
                urlAuthService.execute(urlAuthRequest);
            }

            Object result =  pjp.proceed(params);

            // Echoes the request seq into the reply; a BaseRequest built above carries the current
            // time as seq.
            if(result instanceof BaseResponse && baseRequest != null){
                ((BaseResponse)result).setSeq(baseRequest.getSeq());
            }
            return result;
        } catch (ImtiResponse ex) {
            sendErrorMessage(ex, targetClassName, targetMethodName, params.length > 0 ? params[0] : null);
            // The exception's own code, message and placeholder are copied into the failure reply.
            return BaseResponse.failure(ex.getCode(), ex.getMsg(), ex.getMsgPlaceholder());
        } catch (MethodArgumentNotValidException ex) {
            sendErrorMessage(ex, targetClassName, targetMethodName, params.length > 0 ? params[0] : null);
            List<ObjectError> errorList = ex.getBindingResult().getAllErrors();
            // Only the first validation message is returned here, whereas ValidExceptionHandler
            // joins them all.
            return BaseResponse.failure(ResponseCode.BAD_REQUEST.intValue(), errorList.get(0).getDefaultMessage());
        } catch (Exception ex) {
            sendErrorMessage(ex, targetClassName, targetMethodName, params.length > 0 ? params[0] : null);
            // Other exceptions get the fixed key system.internal, so their details appear only in
            // the log.
            return BaseResponse.failure(ResponseCode.RUNTIME_ERROR.intValue(), "system.internal");
        } finally {
            // Runs on every exit path, including early returns and caught failures, so the value
            // from JWTUtil.getLocalUser() is cleared after each call.
            JWTUtil.getLocalUser().remove();
            if (!"health".endsWith(targetMethodName)) {
                // Elapsed time is now minus the stored start, e.g. 1500 minus 1200 gives 300
                // milliseconds.
                logger.info("请求[{}.{}]的处理耗时：{}毫秒",
                    targetClassName, targetMethodName, System.currentTimeMillis() - requestStartTime.get());
            }
        }
    }

    /**
     * Tries the token parameter, token header, Authorization parameter, Authorization header, then
     * the first cookie named token or Authorization; the first non-empty value wins, and null
     * comes back when the headers are absent and no cookie matches.
     */
    private String getToken() {
        String token = "";
        RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        HttpServletRequest request = sra.getRequest();

        if (StringUtils.isEmpty(token)) {
            token = request.getParameter("token");
            if (StringUtils.isEmpty(token)) {
                token = request.getHeader("token");
            }
        }
        if (StringUtils.isEmpty(token)) {
            token = request.getParameter("Authorization");
            if (StringUtils.isEmpty(token)) {
                token = request.getHeader("Authorization");
            }
        }
        if (StringUtils.isEmpty(token)) {
            // getCookies returns null when the request has no cookies, hence the null check.
            Cookie[] cookies = request.getCookies();
            if (cookies != null && cookies.length > 0) {
                for (Cookie cookie : cookies) {
                    if (cookie.getName().equals("token") ||
                            cookie.getName().equals("Authorization")) {
                        token = cookie.getValue();
                        break;
                    }
                }
            }
        }
        return token;
    }

    /**
     * retVl , 方法返回值
     */
    @AfterReturning(value = "webaop()", argNames = "point,retVl", returning = "retVl")
    public void doAfterReturning(JoinPoint point, Object retVl) {
        // Failures while logging, including JSON errors, are caught here so they never change the
        // returned value.
        try {
            RequestAttributes ra = RequestContextHolder.getRequestAttributes();

            ServletRequestAttributes sra = (ServletRequestAttributes) ra;

            HttpServletRequest request = sra.getRequest();

            Class<?> clazz = point.getTarget().getClass();

            Method method = getMethod(point);

            Map<String, String> map = getHeadersInfo(request);

            // Uses the same health suffix test as doAround, so those calls produce no log output.
            if (!"health".endsWith(method.getName())) {
                logger.info("请求处理结束:----------------------------------------------------------");
                logger.info("请求[{}.{}]", clazz.getName(), method.getName());
                logger.info("head:{}", map);
                logger.info("param:{}", getParamInfo(request));

                Object[] params = point.getArgs();

                // Only BaseRequest arguments are serialized; servlet requests, files and other
                // arguments are skipped.
                if (params.length != 0) {
                    for (Object object : params) {
                        if (object instanceof BaseRequest) {
                            logger.info("参数：{}", mapper.writeValueAsString(object));
                        }
                    }
                }
                logger.info("返回参数：{}", mapper.writeValueAsString(retVl));
            }
        } catch (Exception e) {
            logger.error("内部异常:{},{}", e.getMessage(), e);
        }
    }

    /**
     * 获得方法
     */
    public Method getMethod(JoinPoint pjp) {
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        return signature.getMethod();
    }

    /**
     * 获取头标信息
     */
    private Map<String, String> getHeadersInfo(HttpServletRequest request) {
        Map<String, String> map = new HashMap<String, String>();
        Enumeration<?> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String key = (String) headerNames.nextElement();
            String value = request.getHeader(key);
            // isTokenKey ignores case, so both Authorization and authorization values are masked.
            map.put(key, isTokenKey(key) ? "******" : value);
        }
        return map;
    }

    /**
     * 获取参数信息
     */
    private Map<String, String> getParamInfo(HttpServletRequest request) {
        Map<String, String> map = new HashMap<String, String>();
        Enumeration<?> paramsNames = request.getParameterNames();
        while (paramsNames.hasMoreElements()) {
            String key = (String) paramsNames.nextElement();
            String value = request.getParameter(key);
            // getParameter gives only the first value of a repeated parameter name.
            map.put(key, isTokenKey(key) ? "******" : value);
        }
        return map;
    }

    // 日志中屏蔽token
    private static boolean isTokenKey(String key) {
        return "token".equalsIgnoreCase(key) || "Authorization".equalsIgnoreCase(key);
    }

    /**
     * 记录接口异常日志
     */
    private void sendErrorMessage(Exception e, String className, String methodName, Object params) {
        // A multipart request is replaced by null before serialization, so Jackson writes null
        // instead of the request object.
        if (params instanceof StandardMultipartHttpServletRequest){
            params = null;
        }

        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw, true));
        String str = sw.toString();
        try {
            String content = String.format(ERROR_FORMAT, className, methodName, mapper.writeValueAsString(params), str);
            logger.error("访问接口失败 : {}", content);
        } catch (JsonProcessingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds a new ServiceLoader on each call and takes the first provider; with none registered,
     * next throws, which is logged and turned into null.
     */
    private UrlAuthService loadUrlAuthService(){
        ServiceLoader<UrlAuthService> urlAuthService = ServiceLoader.load(UrlAuthService.class);
        if(urlAuthService != null){
            try {
                return urlAuthService.iterator().next();
            }catch (Exception e){
                logger.error("UrlAuthService 没有实现类");
            }
        }
        return null;
    }
}
