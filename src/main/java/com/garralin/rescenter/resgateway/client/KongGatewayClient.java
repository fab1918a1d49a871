/*
 * Implements the gateway client on Kong, calling the admin URL from the shared config. addRoute
 * parses the service URL, finds or creates the Kong service it belongs to, adds a path route
 * except for VTS, then registers service metadata and the publisher's token under one computed
 * route id. deleteRoute removes the route and that metadata, and the token methods forward to the
 * token-auth API, addressing records as token-routeId. Each remote failure is rethrown as an
 * exception carrying the cause's message, which stops any later step; checkGateway only looks at
 * the configured type.
 */
package com.garralin.rescenter.resgateway.client;

import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.rescenter.base.config.GatewayConfig;
import com.garralin.rescenter.resgateway.api.RouteApi;
import com.garralin.rescenter.resgateway.api.ServiceApi;
import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.GatewayTokenBean;
import com.garralin.rescenter.resgateway.bean.KongResServiceBean;
import com.garralin.rescenter.resgateway.bean.KongResTokenBean;
import com.garralin.rescenter.resgateway.bean.ProtocolEnum;
import com.garralin.rescenter.resgateway.bean.ServiceSource;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.model.KongRoute;
import com.garralin.rescenter.resgateway.model.KongService;
import com.garralin.rescenter.resgateway.model.plugin.GarralinTokenConfig;
import com.garralin.rescenter.resgateway.model.plugin.Plugin;
import com.garralin.rescenter.resgateway.util.GarralinTokenAuthApi;
import com.garralin.rescenter.resgateway.util.RouteIdUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于kong的网关实现
 */
public class KongGatewayClient extends GatewayClient{

    /**
     * The site's own hosts: URLs on them map to preconfigured Kong services, and the set becomes
     * the whitelist of token plugins added to outside services.
     */
    private Set<String> owerHosts;

    private String baseUrl;

    /**
     * Applied to each route that createRouteByPath builds.
     */
    public final static String[] DEFAULT_METHODS = new String[]{"GET", "POST"};

    public final static String[] DEFAULT_PROTOCOL = new String[]{ProtocolEnum.http.name(), ProtocolEnum.https.name()};


    /**
     * Names of the Kong services that own-host WMTS and VTS URLs are attached to; they are only
     * looked up here, never created.
     */
    private static final String mapServiceService="mapserver";
    private static final String wmtsServiceService = "wmts";

    private Logger logger= LoggerFactory.getLogger(this.getClass());

    public KongGatewayClient(GatewayConfig config) {
        super(config);
        String[] hostArr=config.getOwerHosts().split(",");
        baseUrl= "http://"+hostArr[0];

        owerHosts=new HashSet<>();
        for (String host:hostArr){
            owerHosts.add(host);
        }
    }

    /**
     * Order matters: the Kong service must exist before a route can name it, and the route id
     * computed here is reused for the route name, the service record id and the token's route_id,
     * which deleteRoute and deleteToken later rely on.
     */
    @Override
    public String addRoute(GatewayRouteBean routeBean) {
        String url= routeBean.getUrl();
        ServiceSource source=routeBean.getSource();

        URL uri=null;
        try {
            uri=new URL(url);
        } catch (MalformedURLException e) {
            throw new BusinessException("解析地址出错，"+e.getMessage());
        }
        //除域名端口的路径
        String path=uri.getPath();
        //获取或注册kong service
        KongService apiKongService=addKongService(routeBean,uri);
        String routeid= RouteIdUtils.getRouteIdByUrl(routeBean.getType(),routeBean.getUrl(),routeBean.isMapCustomVTS());

        // VTS URLs get no Kong route of their own; deleteRoute skips route deletion for VTS to
        // match.
        if (routeBean.getType()!=ServiceType.VTS){
            //注册接口
            createRouteByPath(routeid,path,apiKongService.getName(),source);
        }
        //注册服务
        KongResServiceBean serviceBean=new KongResServiceBean();
        serviceBean.setResname(routeBean.getServiceName());
        serviceBean.setRestype(routeBean.getType().name());
        serviceBean.setPublish_userid(routeBean.getUserid());
        serviceBean.setPublish_username(routeBean.getUsername());
        serviceBean.setPublish_userorg(routeBean.getUserorg());
        serviceBean.setUnit(routeBean.getUnit());
        serviceBean.setId(routeid);
        serviceBean.setUrl(url);
        addService(serviceBean);

        //注册token
        KongResTokenBean token=new KongResTokenBean();
        // The publisher's own token is registered as enabled for the new route.
        token.setUserid(routeBean.getUserid());
        token.setUsername(routeBean.getUsername());
        token.setUserorg(routeBean.getUserorg());
        token.setStatus(KongResTokenBean.STATUS_START);
        token.setRoute_id(routeid);
        token.setToken(routeBean.getToken());
        addToken(token);
        return routeid;
    }

    /**
     * 注册服务信息
     * @param serviceBean
     */
    private void addService(KongResServiceBean serviceBean){
        try{
            GarralinTokenAuthApi.createService(config.getAdminUrl(),serviceBean);
        }catch (Exception e){
            throw new BusinessException("网关创建服务信息失败，"+e.getMessage());
        }
    }
    /**
     * 根据路径创建网关的路由
     * @param id
     * @param path
     * @param service
     * @param source
     */
    private void createRouteByPath(String id, String path, String service, ServiceSource source){
        KongRoute route = new KongRoute();
        route.setPaths(path);
        route.setMethods(DEFAULT_METHODS);
        route.setName(id);
        route.setProtocols(DEFAULT_PROTOCOL);
        // strip_path false forwards the matched path to the upstream unchanged, so the upstream
        // sees the same path the client called.
        route.setStrip_path(false);
        route.setService("name", service);
        // The route is tagged with the source's enum name, such as "rescenter".
        route.setTags(source.name());
        KongRoute kongRoute=null;
        try{
            // The route name is checked before creating, so registering a URL whose route id
            // already exists fails with a message naming the path instead of overwriting.
            kongRoute=RouteApi.findRoute(config.getAdminUrl(),id);
        }catch (Exception e){
            throw new BusinessException("获取kong route失败，"+e.getMessage());
        }
        if (kongRoute!=null){
            throw new BusinessException("已存在地址为\""+path+"\"的服务");
        }
        try{
            RouteApi.CreateRoute(config.getAdminUrl(),route);
        }catch (Exception e){
            throw new BusinessException("创建kong route失败，"+e.getMessage());
        }
    }

    /**
     * 获取或创建网关Service和相应鉴权
     * @param routeBean
     * @param uri
     * @return
     */
    public KongService addKongService(GatewayRouteBean routeBean,URL uri){
        String host=uri.getHost();
        // Own-host URLs only support WMTS and VTS, each mapped to its fixed service name; any
        // other type is rejected.
        if (owerHosts.contains(host)){
            //此服务属于本站点的，直接查找对应的kong service
            String servieName=null;

            if (routeBean.getType()==ServiceType.WMTS){
                servieName=wmtsServiceService;
            }else if (routeBean.getType()==ServiceType.VTS){
                servieName=mapServiceService;
            }else{
                throw new BusinessException("暂不支持注册的本站点服务");
            }
            try{
                return ServiceApi.findService(config.getAdminUrl(),servieName);
            }catch (Exception e){
               throw new BusinessException("获取kong service失败，请确保已配置名为\""+servieName+"\"的service,或检查kong admin接口是否能正常访问"+e.getMessage());
            }
        }else if (routeBean.getType()==ServiceType.VTS){
            throw new BusinessException("不支持注册外部网站的VTS服务");
        }

        //注册外部服务（如果未注册）
        KongService apiService=null;
        try{
            // Outside services are keyed by host name, so all URLs on one host share a service,
            // e.g. every URL on host h uses service "h".
            apiService=ServiceApi.findService(config.getAdminUrl(),host);
        }catch (Exception e){
            throw new BusinessException("获取kong service失："+host+e.getMessage());
        }
        if (apiService==null){
            //未发现已有service,在添加一个
            KongService kongService=new KongService();
            kongService.setName(host);
            kongService.setHost(host);
            // A URL with no explicit port gets the default port of its scheme.
            kongService.setPort(uri.getPort()==-1?uri.getDefaultPort():uri.getPort());
            // Scheme is turned into the enum by valueOf; a scheme such as "ftp" matches no
            // constant and throws IllegalArgumentException, which is not wrapped.
            kongService.setProtocol(ProtocolEnum.valueOf(uri.getProtocol()));
            try{
                apiService=ServiceApi.CreateService(config.getAdminUrl(),kongService);
            }catch (Exception e){
                throw new BusinessException("注册kong service失败，"+e.getMessage());
            }
            //添加白名单
            Plugin plugin=new Plugin();
            // The token plugin is added only when the service is newly created; an existing
            // service keeps whatever plugins it already has.
            plugin.setService(host);

            // This local config shadows the GatewayConfig field, which is why the admin URL below
            // is read through this.config.
            GarralinTokenConfig config=new GarralinTokenConfig();
            config.setKey_name("token");

            // The site's own hosts go into the whitelist as a fresh list, so the plugin config
            // does not share the client's set.
            config.setWhitelist(new ArrayList<>(owerHosts));
            plugin.setConfig(config);
            try{
                ServiceApi.addPlugin(this.config.getAdminUrl(),host,plugin);
            }catch (Exception e){
                throw new BusinessException("添加鉴权失败，"+e.getMessage());
            }
        }
        return apiService;
    }

    /**
     * Deletes the Kong route first, then the service record; if route deletion fails the record is
     * left in place.
     */
    @Override
    public void deleteRoute(ServiceType serviceType,String routeId) {
        //删除中间层路由
        if (serviceType!=ServiceType.VTS) {
            try {
                RouteApi.deleteRoute(config.getAdminUrl(), routeId);
            } catch (Exception e) {
                logger.error("删除路由出错：", e);
                throw new RuntimeException("删除路由出错,"+e.getMessage());
            }
        }
        //删除中间层服务信息
        try{
            GarralinTokenAuthApi.deleteService(config.getAdminUrl(),routeId);
        }catch (Exception e){
            logger.error("删除服务出错：", e);
            throw new BusinessException("删除服务信息失败,"+e.getMessage());
        }
    }

    @Override
    public void addToken(GatewayTokenBean token) {
        // Converting through toResToken sets the record id to token-routeId, the form deleteToken
        // rebuilds.
        addToken(token.toResToken());
    }

    public void addToken(KongResTokenBean token){
        //注册到中间层
        try {
            GarralinTokenAuthApi.createToken(config.getAdminUrl(),token);
        }catch (Exception e){
            logger.error("网关创建token失败：", e);
            throw new BusinessException("网关创建token失败,"+e.getMessage());
        }
    }

    @Override
    public void deleteToken(String token,String routeId) {
        //删除中间层令牌
        try {
            // For token "abc" and route "r1" this deletes record "abc-r1".
            GarralinTokenAuthApi.deleteToken(config.getAdminUrl(),token+"-"+routeId);
        }catch (Exception e){
            throw new BusinessException("删除token失败,"+e.getMessage());
        }
    }

    @Override
    public void updateToken(GatewayTokenBean token) {
        //更新中间层令牌
        try {
            GarralinTokenAuthApi.updateToken(config.getAdminUrl(),token.toResToken());
        }catch (Exception e){
            throw new BusinessException("更新token失败,"+e.getMessage());
        }
    }

    @Override
    public boolean checkGateway() {
        // Decides from configuration alone: a non-null type means enabled; Kong is not contacted.
        boolean result=config.getType()!=null;
        if (!result){
            logger.info("未启用网关");
        }
        return result;
    }

    @Override
    public void addBlack(String ip) {
    }

    @Override
    public void deleteBlack(String ip) {
    }
}
