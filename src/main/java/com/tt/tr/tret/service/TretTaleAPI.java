/*
 * Declares the HTTP endpoints of the tret/v1 backend, plus one image upload route, as a Retrofit
 * service interface. The routes cover scratch cards, promotions, shop and supplier orders,
 * analytics, demand, inventory SKUs and categories, SKU chains, staff, users and devices, shops
 * and organisations, admin, expenses, home configuration, subscriptions and customers. Retrofit
 * builds the implementation at runtime. Each method fills its URL template from its @Path
 * arguments, appends its @Query arguments, serialises any @Body with the configured converter, and
 * returns an unexecuted Call. No state lives here, and many routes share a shopId and retOrgId
 * path pair plus a tretUserId query value.
 */
package com.tt.tr.tret.service;

import com.tt.tr.tret.model.account.expense.ExpTnxSummaryList;
import com.tt.tr.tret.model.account.expense.ExpTnxSummaryListReq;
import com.tt.tr.tret.model.account.expense.ExpenseListReq;
import com.tt.tr.tret.model.account.expense.ExpenseStatusAck;
import com.tt.tr.tret.model.account.expense.ExpenseTnx;
import com.tt.tr.tret.model.account.expense.ExpenseTnxList;
import com.tt.tr.tret.model.admin.AdminAck;
import com.tt.tr.tret.model.admin.ShopDelete;
import com.tt.tr.tret.model.analytics.UserAnalyticsDetailList;
import com.tt.tr.tret.model.analytics.UserAnalyticsList;
import com.tt.tr.tret.model.analytics.UserGroup;
import com.tt.tr.tret.model.analytics.UserGroupAck;
import com.tt.tr.tret.model.analytics.UserGroupList;
import com.tt.tr.tret.model.analytics.UserGroupListReq;
import com.tt.tr.tret.model.analytics.UserLifeStatus;
import com.tt.tr.tret.model.analytics.UserTableFlatten;
import com.tt.tr.tret.model.analytics.UserTags;
import com.tt.tr.tret.model.analytics.UserTagsAck;
import com.tt.tr.tret.model.customer.CusAck;
import com.tt.tr.tret.model.customer.TConShopUserList;
import com.tt.tr.tret.model.customer.TConShopUserListReq;
import com.tt.tr.tret.model.customer.TConShopUserTagging;
import com.tt.tr.tret.model.customer.TConUserFootFallResult;
import com.tt.tr.tret.model.customer.TConUserShopFootFall;
import com.tt.tr.tret.model.demand.CalculateRouteDemand;
import com.tt.tr.tret.model.demand.CreateDemandRowReq;
import com.tt.tr.tret.model.demand.DemandAck;
import com.tt.tr.tret.model.demand.DemandFilter;
import com.tt.tr.tret.model.demand.MasterDemand;
import com.tt.tr.tret.model.demand.MasterDemandList;
import com.tt.tr.tret.model.demand.RouteDemandList;
import com.tt.tr.tret.model.demand.SKUDemand;
import com.tt.tr.tret.model.demand.SKUDemandList;
import com.tt.tr.tret.model.home.TypeItemAsBanner;
import com.tt.tr.tret.model.home.TypeItemConfig;
import com.tt.tr.tret.model.inventory.PublishShopSKUList;
import com.tt.tr.tret.model.inventory.PublishShopSKUListReq;
import com.tt.tr.tret.model.inventory.SKUAck;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.inventory.ShopSKUItemList;
import com.tt.tr.tret.model.order.OrderAck;
import com.tt.tr.tret.model.order.OrderSummaryStatus;
import com.tt.tr.tret.model.order.SearchShopOrder;
import com.tt.tr.tret.model.promo.PromotionAck;
import com.tt.tr.tret.model.promo.ShopPromo;
import com.tt.tr.tret.model.promo.ShopPromoListReq;
import com.tt.tr.tret.model.promo.ShopPushPromoNTS;
import com.tt.tr.tret.model.request.ImageUploadBody;
import com.tt.tr.tret.model.scratch.ScratchCardAck;
import com.tt.tr.tret.model.scratch.ScratchCardList;
import com.tt.tr.tret.model.scratch.ScratchCardUserPublish;
import com.tt.tr.tret.model.shop.RetShopList;
import com.tt.tr.tret.model.shop.RetShopOrg;
import com.tt.tr.tret.model.shop.RetShopOrgAck;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.ShopAck;
import com.tt.tr.tret.model.shop.ShopList;
import com.tt.tr.tret.model.shop.ShopLocUpdate;
import com.tt.tr.tret.model.shop.UserAuthZShopList;
import com.tt.tr.tret.model.skuchain.SkuChainAck;
import com.tt.tr.tret.model.skuchain.SkuChainItem;
import com.tt.tr.tret.model.skuchain.SkuChainItemList;
import com.tt.tr.tret.model.skuchain.SkuChainRetrival;
import com.tt.tr.tret.model.staff.Staff;
import com.tt.tr.tret.model.staff.StaffAccessList;
import com.tt.tr.tret.model.staff.StaffAck;
import com.tt.tr.tret.model.staff.StaffList;
import com.tt.tr.tret.model.staff.StaffUpdateAccess;
import com.tt.tr.tret.model.subscription.SubCellDetailsSummaryList;
import com.tt.tr.tret.model.subscription.SubCellDetailsSummaryReq;
import com.tt.tr.tret.model.supplier.order.OrderDetails;
import com.tt.tr.tret.model.supplier.order.OrderSummary;
import com.tt.tr.tret.model.supplier.order.OrderSummaryList;
import com.tt.tr.tret.model.supplier.order.ShopNewOrder;
import com.tt.tr.tret.model.supplier.order.TretOrderAck;
import com.tt.tr.tret.model.supplier.order.TretOrderStatus;
import com.tt.tr.tret.model.supplier.shop.B2BShopList;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUCat;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUCatList;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUItemList;
import com.tt.tr.tret.model.user.TConUserCommDetails;
import com.tt.tr.tret.model.user.TConUserCommOrderDetails;
import com.tt.tr.tret.model.user.TRetUserShortProfile;
import com.tt.tr.tret.model.user.TretAppDevice;
import com.tt.tr.tret.model.user.TretNewUserFootFall;
import com.tt.tr.tret.model.user.TretUserDeliveryAddressList;
import com.tt.tr.tret.model.user.TretUserProfileDetails;
import com.tt.tr.tret.model.user.TretUserSecret;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit.create turns this interface into a proxy. Paths without a leading slash are appended to
 * the base URL's path, so that base URL must end in a slash or Retrofit rejects it when the client
 * is built. Each returned Call runs once through execute or enqueue, and clone gives a fresh Call
 * for a retry.
 */
public interface TretTaleAPI {

    @GET("tret/v1/sc/shopId/{shopId}/retOrgId/{retOrgId}/user/grant/list")
    Call<ScratchCardList> getUserScratchCardList(@Path("shopId") String shopId,
                                                 @Path("retOrgId") String retOrgId,
                                                 @Query("tretUserId") String tretUserIdStr,
                                                 @Query("tenantId") String tenantId);


    /**
     * Sends the ScratchCardUserPublish as the request body to the same shop and org path segments
     * that getUserScratchCardList reads. The user and tenant travel as query parameters, not in
     * the body.
     */
    @POST("tret/v1/sc/shopId/{shopId}/retOrgId/{retOrgId}/user/grant/publish")
    Call<ScratchCardAck> postUserScratchCardPublish(@Body ScratchCardUserPublish scratchCardUserPublish,
                                                    @Path("shopId") String shopId,
                                                    @Path("retOrgId") String retOrgId,
                                                    @Query("tretUserId") String tretUserIdStr,
                                                    @Query("tenantId") String tenantId);

    /**
     * This is the only template here with a leading slash. Retrofit resolves it from the host root
     * instead of appending it to the base URL's path, so it reaches the same place as the other
     * routes only when the base URL has no path of its own.
     */
    @GET("/tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/list/current")
    Call<ShopPromoListReq> getPromoDetailsListCurrent(@Path("shopId") String shopId,
                                                      @Path("retOrgId") String retOrgId);

    /**
     * Takes only the two path values and sends no user or tenant query. Its response type,
     * ShopPromoListReq, is the same one the current-list call returns.
     */
    @GET("tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/list/history")
    Call<ShopPromoListReq> getPromoDetailsListHistory(@Path("shopId") String shopId,
                                                      @Path("retOrgId") String retOrgId);

    //cus
    @GET("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/summarylist/current")
    Call<com.tt.tr.tret.model.order.OrderSummaryList> getOrderSummaryCurrent(@Path("shopId") String shopId,
                                                  @Path("retOrgId") String retOrgId,
                                                  @Query("tretUserId") String tretUserId,
                                                  @Query("shopLevel") String shopLevel);

    /**
     * Unlike the current summary list just above, this history call sends no tretUserId or
     * shopLevel query, only the shop and org path values. The result type is written fully
     * qualified because OrderSummaryList is imported from the supplier.order package under the
     * same simple name.
     */
    @GET("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/summarylist/history")
    Call<com.tt.tr.tret.model.order.OrderSummaryList> getOrderSummaryHistory(@Path("shopId") String shopId,
                                                  @Path("retOrgId") String retOrgId);


    /**
     * Both the body type and the result's list type come from the order package. They are fully
     * qualified because OrderSummary and OrderDetails from supplier.order own the simple names in
     * this file. Passing a null deliveryTeam drops that query parameter from the URL.
     */
    @PUT("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/orderId/{orderId}/update/summary")
    Call<OrderAck> putUpdateOrderSummary(@Path("shopId") String shopId,
                                         @Path("retOrgId") String retOrgId,
                                         @Path("orderId") String orderId,
                                         @Body com.tt.tr.tret.model.order.OrderSummary orderSummary,
                                         @Query("tretUserId") String tretUserId,
                                         @Query("deliveryTeam") String deliveryTeam);


    @PUT("tret/v1/order/orderId/{orderId}/shopId/{shopId}/retOrgId/{retOrgId}/item/detail/update")
    Call<OrderAck> putUpdateOrderDetails(@Path("orderId") String orderId,
                                         @Path("shopId") String shopId,
                                         @Path("retOrgId") String retOrgId,
                                         @Body com.tt.tr.tret.model.order.OrderDetails orderDetails);

    /**
     * Search criteria travel as a JSON body on a POST. The reply uses the same order-package
     * summary list type as the current and history lists, so callers can render all three the same
     * way.
     */
    @POST("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/search")
    Call<com.tt.tr.tret.model.order.OrderSummaryList> postSearchShopOrder(@Path("shopId") String shopId,
                                                @Path("retOrgId") String retOrgId,
                                                @Query("tretUserId") String tretUserIdStr,
                                                @Body SearchShopOrder searchShopOrder);

    /**
     * Despite the get prefix, this is a POST whose OrderSummaryStatus body carries the status
     * filter. The shopLevel and tretUserId values go in the query, as in the current summary list.
     */
    @POST("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/summarylist/status/current")
    Call<com.tt.tr.tret.model.order.OrderSummaryList> getOrderSummaryListStatusCurrent(@Path("shopId") String shopId,
                                                            @Path("retOrgId") String retOrgId,
                                                            @Query("tretUserId") String tretUserIdStr,
                                                            @Query("shopLevel") String shopLevel,
                                                            @Body OrderSummaryStatus orderSummaryStatus);
    //B2B
    @GET("tret/v1/supplier/myorder/{path}/summarylist")
    Call<OrderSummaryList> getB2BPreOrderSummaryListByPath(@Path("path") String path,
                                                    @Query("tretUserId") String tretUserIdStr);

    /**
     * The {path} segment is filled from a caller string. Retrofit percent-encodes path values by
     * default, so a value containing a slash is sent as %2F and stays a single segment. The
     * OrderDetails here is the supplier.order type.
     */
    @GET("tret/v1/supplier/myorder/{path}/orderId/{orderId}/details")
    Call<OrderDetails> getB2BPreOrderDetailListByPath(@Path("path") String path,
                                                        @Path("orderId") String orderId,
                                                        @Query("tretUserId") String tretUserIdStr);

    /**
     * Although named post, this uses PUT and sends a TretOrderStatus body for the order picked by
     * path and orderId. It answers with a TretOrderAck, not the OrderAck that shop order updates
     * return.
     */
    @PUT("tret/v1/supplier/myorder/{path}/orderId/{orderId}/update/status")
    Call<TretOrderAck> postB2BOrderStatusUpdate(@Path("path") String path,
                                              @Path("orderId") String orderId,
                                              @Query("tretUserId") String tretUserIdStr,
                                              @Body TretOrderStatus tretOrderStatus);

    // ANA PATH

    @POST("tret/v1/analytic/user/table/flatten")
    Call<UserGroupAck> userTableFlatten(@Body UserTableFlatten userTableFlatten,
                                         @Query("tretUserId") String tretUserIdStr,
                                         @Query("tenantId") String tenantId,
                                         @Query("passCode") String passCode);

    /**
     * Add and update share the same UserGroup body and UserGroupAck reply. Only the final path
     * segment separates them, so choosing the wrong method changes which server action runs.
     */
    @POST("tret/v1/analytic/user/group/add")
    Call<UserGroupAck> userGroupAdd(@Body UserGroup userGroup,
                                    @Query("tretUserId") String tretUserIdStr,
                                    @Query("tenantId") String tenantId);

    /**
     * The body shape is identical to userGroupAdd, so whatever identifies the existing group must
     * already be set inside the UserGroup before the call is made.
     */
    @POST("tret/v1/analytic/user/group/update")
    Call<UserGroupAck> userGroupUpdate(@Body UserGroup userGroup,
                                       @Query("tretUserId") String tretUserIdStr,
                                       @Query("tenantId") String tenantId);

    @POST("tret/v1/analytic/user/group/list")
    Call<UserGroupList> userGroupList(@Body UserGroupListReq userGroupListReq,
                                      @Query("tretUserId") String tretUserIdStr,
                                      @Query("tenantId") String tenantId);

    /**
     * Only the user id is sent, with no tenant query. That differs from the group routes around
     * it, which all pass tenantId as well.
     */
    @GET("tret/v1/analytic/user/list")
    Call<UserAnalyticsList> getUserAnalyticsList(@Query("tretUserId") String tretUserIdStr);


    /**
     * Reuses the UserGroup body type from add and update, but returns a UserAnalyticsDetailList
     * instead of an acknowledgement.
     */
    @POST("tret/v1/analytic/user/group/loc/list")
    Call<UserAnalyticsDetailList> userAnalyticsDetailList(@Body UserGroup userGroup,
                                                          @Query("tretUserId") String tretUserIdStr,
                                                          @Query("tenantId") String tenantId);

    /**
     * Tags go in the UserTags body. Only tretUserId is added as a query, with no tenant.
     */
    @POST("tret/v1/analytic/user/tagging")
    Call<UserTagsAck> postUpdateUserAnalytics(@Body UserTags userTags,
                                              @Query("tretUserId") String tretUserIdStr);

    /**
     * The UserLifeStatus body is checked by the server, and the reply reuses UserGroupAck, the
     * same acknowledgement type the group routes return.
     */
    @POST("tret/v1/analytic/user/life/check")
    Call<UserGroupAck> postGetUserLifeStatus(@Body UserLifeStatus userLifeStatus,
                                             @Query("tretUserId") String tretUserIdStr);

    /**
     * One POST both creates and updates a demand row, according to the server's handling of the
     * CreateDemandRowReq body. The shop, org and user values frame where it applies.
     */
    @POST("tret/v1/demand/shopId/{shopId}/retOrgId/{retOrgId}/create")
    Call<DemandAck> postCreateUpdateShopDemandList(@Path("shopId") String shopId,
                                                   @Path("retOrgId") String retOrgId,
                                                   @Query("tretUserId") String tretUserId,
                                                   @Body CreateDemandRowReq createDemandRow);



    /**
     * A GET cannot carry a body, so the reset is selected entirely by the shop, org and user
     * values in the URL.
     */
    @GET("tret/v1/demand/shopId/{shopId}/retOrgId/{retOrgId}/reset")
    Call<DemandAck> getResetShopDemandList(@Path("shopId") String shopId,
                                           @Path("retOrgId") String retOrgId,
                                           @Query("tretUserId") String tretUserId);

    /**
     * Reads the demand filter data for the shop. It takes the same three identifiers as the other
     * demand reads.
     */
    @GET("tret/v1/demand/shopId/{shopId}/retOrgId/{retOrgId}/filter")
    Call<DemandFilter> getDemandFilterList(@Path("shopId") String shopId,
                                           @Path("retOrgId") String retOrgId,
                                           @Query("tretUserId") String tretUserId);

    /**
     * Returns the category-level MasterDemandList for the shop, keyed by the same path pair and
     * user query.
     */
    @GET("tret/v1/demand/shopId/{shopId}/retOrgId/{retOrgId}/cat")
    Call<MasterDemandList> getMasterDemandCatList(@Path("shopId") String shopId,
                                                  @Path("retOrgId") String retOrgId,
                                                  @Query("tretUserId") String tretUserId);

    /**
     * Uses POST so that a MasterDemand can be sent as the body to pick which SKU demand rows come
     * back.
     */
    @POST("tret/v1/demand/shopId/{shopId}/retOrgId/{retOrgId}/sku")
    Call<SKUDemandList> getMasterSKUDemandList(@Path("shopId") String shopId,
                                               @Path("retOrgId") String retOrgId,
                                               @Query("tretUserId") String tretUserId,
                                               @Body MasterDemand masterDemand);

    /**
     * Updates one SKUDemand sent as the PUT body. The acknowledgement is the same DemandAck that
     * create and reset return.
     */
    @PUT("tret/v1/demand/shopId/{shopId}/retOrgId/{retOrgId}/update")
    Call<DemandAck> putUpdateSKUDemand(@Path("shopId") String shopId,
                                       @Path("retOrgId") String retOrgId,
                                       @Query("tretUserId") String tretUserId,
                                       @Body SKUDemand skuDemand);


    /**
     * This route has no shop or org path segments. The CalculateRouteDemand body plus tretUserId
     * carry all the input for the returned RouteDemandList.
     */
    @POST("tret/v1/demand/route/cal")
    Call<RouteDemandList> postCalculateRouteDemand(@Query("tretUserId") String tretUserId,
                                                   @Body CalculateRouteDemand calculateRouteDemand);

    //supplier

    @GET("tret/v1/supplier/shop/list")
    Call<B2BShopList> getB2BSuppliersShopList(@Query("tretUserId") String tretUserId);

    /**
     * Supplier routes name their second path segment shopOrgId rather than retOrgId. The reply is
     * the supplier.order OrderSummary, while postCreateNewOrder returns the order-package type of
     * the same simple name.
     */
    @POST("tret/v1/supplier/shop/shopId/{shopId}/shopOrgId/{shopOrgId}/order/neworder")
    Call<OrderSummary> postB2BShopNewOrder(@Path("shopId") String shopId,
                                           @Path("shopOrgId") String shopOrgId,
                                           @Query("tretUserId") String tretUserIdStr,
                                           @Body ShopNewOrder shopNewOrder);

    /**
     * Lists a supplier shop's SKU categories. The category type sent to getPostB2BShopSKUItemsList
     * is B2BShopSKUCat, not the inventory ShopSKUCat.
     */
    @GET("tret/v1/supplier/shop/shopId/{shopId}/shopOrgId/{shopOrgId}/cat/list")
    Call<B2BShopSKUCatList> getB2BShopSKUCatList(@Path("shopId") String shopId,
                                                 @Path("shopOrgId") String shopOrgId,
                                                 @Query("tretUserId") String tretUserId);

    //B2BShopSKUItemList
    @POST("tret/v1/supplier/shop/shopId/{shopId}/shopOrgId/{shopOrgId}/cat/sku")
    Call<B2BShopSKUItemList> getPostB2BShopSKUItemsList(@Path("shopId") String shopId,
                                                        @Path("shopOrgId") String shopOrgId,
                                                        @Query("tretUserId") String tretUserId,
                                                        @Body B2BShopSKUCat b2BShopSKUCat);



    /**
     * Shares the ShopSKUCatList result type with getOrderSKUCatList. Only the inventory versus
     * order path prefix separates the two.
     */
    @GET("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/cat/list")
    Call<ShopSKUCatList> getInventorySKUCatList(@Path("shopId") String shopId,
                                                @Path("retOrgId") String retOrgId,
                                                @Query("tretUserId") String tretUserId);

    /**
     * A POST variant of the order SKU list that narrows results with a ShopSKUCat body.
     * getOrderSKUItemsList reaches the same URL by GET with no body.
     */
    @POST("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/sku/list")
    Call<ShopSKUItemList> getPostOrderSKUItemsList(@Path("shopId") String shopId,
                                                   @Path("retOrgId") String retOrgId,
                                                   @Query("tretUserId") String tretUserId,
                                                   @Body ShopSKUCat shopSKUCat);

    /**
     * Reads delivery addresses keyed only by the tretUserId query, with no shop in the path.
     */
    @GET("tret/v1/user/deliveryAdds")
    Call<TretUserDeliveryAddressList> getB2BUserAddressList(@Query("tretUserId") String tretUserId);



    /**
     * Differs from getSkuChainDispItemList only in the final mretrive segment. Both send the same
     * SkuChainRetrival body for the SKU named in the path.
     */
    @POST("tret/v1/skuchain/shopId/{shopId}/retOrgId/{retOrgId}/skuId/{skuId}/chain/mretrive")
    Call <SkuChainItemList>getSkuChainMainItemList(@Path("shopId") String shopId,
                                                   @Path("retOrgId") String retOrgId,
                                                   @Path("skuId") String skuId,
                                                   @Query("tretUserId") String tretUserId,
                                                   @Body SkuChainRetrival skuChainRetrival);

    /**
     * Same parameters and reply type as the mretrive call. The dretrive segment alone selects the
     * other server route.
     */
    @POST("tret/v1/skuchain/shopId/{shopId}/retOrgId/{retOrgId}/skuId/{skuId}/chain/dretrive")
    Call <SkuChainItemList>getSkuChainDispItemList(@Path("shopId") String shopId,
                                                   @Path("retOrgId") String retOrgId,
                                                   @Path("skuId") String skuId,
                                                   @Query("tretUserId") String tretUserId,
                                                   @Body SkuChainRetrival skuChainRetrival);


    /**
     * Both update and add use POST with a SkuChainItem body and a SkuChainAck reply. The last path
     * segment decides which action runs.
     */
    @POST("tret/v1/skuchain/shopId/{shopId}/retOrgId/{retOrgId}/skuId/{skuId}/chain/update")
    Call <SkuChainAck>updateSkuChainItem(@Path("shopId") String shopId,
                                                   @Path("retOrgId") String retOrgId,
                                                   @Path("skuId") String skuId,
                                                   @Query("tretUserId") String tretUserId,
                                                   @Body SkuChainItem skuChainItem);

    /**
     * Shaped exactly like updateSkuChainItem, so the skuId in the path and the body together pick
     * where the new chain item goes.
     */
    @POST("tret/v1/skuchain/shopId/{shopId}/retOrgId/{retOrgId}/skuId/{skuId}/chain/add")
    Call <SkuChainAck>addSkuChainItem(@Path("shopId") String shopId,
                                         @Path("retOrgId") String retOrgId,
                                         @Path("skuId") String skuId,
                                         @Query("tretUserId") String tretUserId,
                                         @Body SkuChainItem skuChainItem);

    /**
     * The Java parameter is spelled tretuserId, but the annotation value tretUserId is what fills
     * the placeholder. The spelling mismatch is harmless.
     */
    @GET("tret/v1/user/{tretUserId}/sprofile")
    Call<TRetUserShortProfile> getShortUserProfile(@Path("tretUserId") String tretuserId);


    /**
     * The mobile number fills a path segment and is percent-encoded by Retrofit. The caller's id
     * travels separately as the tretUserId query.
     */
    @GET("tret/v1/user/shops/list/mobileNo/{mobileNo}")
    Call<UserAuthZShopList> getUserAuthZShopList(@Path("mobileNo") String mobileNo,
                                                 @Query("tretUserId") String tretuserId);

    /**
     * A POST that carries a Staff body although it returns a list, keyed by tenant, shop, org and
     * staff in the path.
     */
    @POST("tret/v1/staff/tenantId/{tenantId}/shopId/{shopId}/retOrgId/{retOrgId}/staffId/{staffId}/access/list")
    Call<StaffAccessList> postGetStaffAccessList(@Path("tenantId") String tenantId,
                                                 @Path("shopId") String shopId,
                                                 @Path("retOrgId") String retOrgId,
                                                 @Path("staffId") String staffId,
                                                 @Query("tretUserId") String tretUserIdStr,
                                                 @Body Staff staff);

    /**
     * The only input is the TretNewUserFootFall body, with no user or tenant query. The reply is a
     * TretUserSecret.
     */
    @POST("tret/v1/device/footfall")
    Call<TretUserSecret> userFootFall(@Body TretNewUserFootFall tretNewUserFootFall);

    @POST("tret/v1/user/refootfall")
    Call<TretUserSecret> postGetNewSecret(@Query("tretUserId")String tretUserId,
                                          @Query("userType") String userType);

    /**
     * Lists an org's staff. This is the read counterpart of postAddOrgStaff and uses the same
     * tenant, shop and org path.
     */
    @GET("tret/v1/staff/tenantId/{tenantId}/shopId/{shopId}/retOrgId/{retOrgId}/list")
    Call<StaffList> getOrgStaffList(@Path("tenantId") String tenantId,
                                    @Path("shopId") String shopId,
                                    @Path("retOrgId") String retOrgId,
                                    @Query("tretUserId") String tretUserIdStr);

    /**
     * Updates the staff member named by staffId with a Staff body. The staffId path value and
     * whatever the body contains are sent independently.
     */
    @PUT("tret/v1/staff/tenantId/{tenantId}/shopId/{shopId}/retOrgId/{retOrgId}/staffId/{staffId}/update")
    Call<StaffAck> putUpdateOrgStaff(@Path("tenantId") String tenantId,
                                     @Path("shopId") String shopId,
                                     @Path("retOrgId") String retOrgId,
                                     @Path("staffId") String staffId,
                                     @Query("tretUserId") String tretUserIdStr,
                                     @Body Staff staff);

    /**
     * Access changes use their own StaffUpdateAccess body, not a Staff, but share the StaffAck
     * reply with the other staff writes.
     */
    @PUT("tret/v1/staff/tenantId/{tenantId}/shopId/{shopId}/retOrgId/{retOrgId}/staffId/{staffId}/access/update")
    Call<StaffAck> putUpdateStaffAccessList(@Path("tenantId") String tenantId,
                                            @Path("shopId") String shopId,
                                            @Path("retOrgId") String retOrgId,
                                            @Path("staffId") String staffId,
                                            @Query("tretUserId") String tretUserIdStr,
                                            @Body StaffUpdateAccess staffUpdateAccess);

    /**
     * Has no staffId in the path, since the new member is described entirely by the Staff body.
     */
    @POST("tret/v1/staff/tenantId/{tenantId}/shopId/{shopId}/retOrgId/{retOrgId}/add")
    Call<StaffAck> postAddOrgStaff(@Path("tenantId") String tenantId,
                                   @Path("shopId") String shopId,
                                   @Path("retOrgId") String retOrgId,
                                   @Query("tretUserId") String tretUserIdStr,
                                   @Body Staff staff);

    /**
     * The detailed profile read. Its TretUserProfileDetails type is the same one
     * postCompleteUserProfile sends back.
     */
    @GET("tret/v1/user/{tretUserId}/dprofile")
    Call<TretUserProfileDetails> getCompleteUserProfile(@Path("tretUserId") String tretUserId);
    /**
     * Returns Call<String>, so how the reply text becomes a String depends on the converters
     * registered when the Retrofit instance was built.
     */
    @POST("tret/v1/user/{tretUserId}/profile")
   Call<String> postCompleteUserProfile(@Path("tretUserId") String tretUserId
                                        , @Body TretUserProfileDetails tretUserProfileDetails);
    /**
     * Adds one category. A null shopLevel simply drops that query parameter from the URL.
     */
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/cat/add/single")
    Call<SKUAck> postAddInventorySKUCat(@Path("shopId") String shopId,
                                        @Path("retOrgId") String retOrgId,
                                        @Query("tretUserId") String tretUserId,
                                        @Query("shopLevel") String shopLevel,
                                        @Body ShopSKUCat shopSKUCat);



    /**
     * Sends neither user nor shopLevel. getPostInventorySKUItemsList reaches the same URL by POST
     * with a category body.
     */
    @GET("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/sku/list")
    Call<ShopSKUItemList> getSKUItemsList(@Path("shopId") String shopId,
                                          @Path("retOrgId") String retOrgId);

    /**
     * Same result type as getInventorySKUCatList, but read under the order prefix instead of
     * inventory.
     */
    @GET("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/cat/list")
    Call<ShopSKUCatList> getOrderSKUCatList(@Path("shopId") String shopId,
                                            @Path("retOrgId") String retOrgId,
                                            @Query("tretUserId") String tretUserId);

    /**
     * Reads a single Shop. The user and tenant go as query values that may be null, in which case
     * they are left out.
     */
    @GET("tret/v1/shop/shopId/{shopId}/retOrgId/{retOrgId}/details")
    Call<Shop> getShopDetails(@Path("shopId") String shopId,
                              @Path("retOrgId") String retOrgId,
                              @Query("tretUserId") String tretUserId,
                              @Query("tenantId") String tenantId);
    /**
     * The body parameter comes first here. Retrofit does not care about parameter order, only
     * about each annotation.
     */
    @PUT("tret/v1/shop/org/{retOrgId}/update")
    Call<RetShopOrgAck> putUpdateRetShopOrg(@Body RetShopOrg retShopOrg,
                                            @Path("retOrgId") String retOrgId);

    /**
     * Creates an org from the RetShopOrg body alone, with no ids in the URL. The reply is the same
     * RetShopOrgAck the update returns.
     */
    @POST("tret/v1/shop/org/onboard")
    Call<RetShopOrgAck> postRetShopOrgOnboard(@Body RetShopOrg retShopOrg);

    /**
     * Fetches the org by the same retOrgId that putUpdateRetShopOrg targets.
     */
    @GET("tret/v1/shop/org/{retOrgId}")
    Call<RetShopOrg> getRetShopOrg(@Path("retOrgId")String retOrgId);

    /**
     * The shop list is scoped only by the tretUserId query, with no path segments.
     */
    @GET("tret/v1/shop/list")
    Call<RetShopList> getRetShopList(@Query("tretUserId")String tretUserId);

    /**
     * The reply is the Shop itself rather than an acknowledgement. Callers read any
     * server-assigned values from it.
     */
    @POST("tret/v1/shop/onboard")
    Call<Shop> postRetShopOnBoard(@Body Shop shop,
                                  @Query("tenantId") String tenantId);

    /**
     * Updates the shop named in the path. The ShopAck reply is shared with putShopLocationUpdate.
     */
    @PUT("tret/v1/shop/shopId/{shopId}/retOrgId/{retOrgId}/update")
    Call<ShopAck> putUpdateShop(@Body Shop shop,
                                @Path("shopId") String shopId,
                                @Path("retOrgId") String retOrgId,
                                @Query("tretUserId") String tretUserId,
                                @Query("tenantId") String tenantId);

    /**
     * Location changes use their own ShopLocUpdate body instead of a full Shop.
     */
    @PUT("tret/v1/shop/shopId/{shopId}/retOrgId/{retOrgId}/loc")
    Call<ShopAck> putShopLocationUpdate(@Path("shopId") String shopId,
                                        @Path("retOrgId") String retOrgId,
                                        @Query("tretUserId") String tretUserId,
                                        @Body ShopLocUpdate shopLocUpdate);

    /**
     * Sends no user or tenant query. The ShopPromo body and path pair are the whole request.
     */
    @POST("tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/single/ad")
    Call<PromotionAck> postSinglePromoCreate(@Path("shopId") String shopId,
                                             @Path("retOrgId") String retOrgId,
                                             @Body ShopPromo shopPromo);

    /**
     * Add and remove showcase share the same shape and body. Only the final path segment differs.
     */
    @POST("tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/single/showcase/add")
    Call<PromotionAck> postAddPromoAsShowcase(@Path("shopId") String shopId,
                                             @Path("retOrgId") String retOrgId,
                                             @Body ShopPromo shopPromo,
                                              @Query("tretUserId") String tretUserId,
                                              @Query("tenantId") String tenantId);

    /**
     * Mirrors postAddPromoAsShowcase, so the same ShopPromo that was added can be sent back to
     * undo it.
     */
    @POST("tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/single/showcase/remove")
    Call<PromotionAck> postRemovePromoAsShowcase(@Path("shopId") String shopId,
                                              @Path("retOrgId") String retOrgId,
                                              @Body ShopPromo shopPromo,
                                                 @Query("tretUserId") String tretUserId,
                                                 @Query("tenantId") String tenantId);

    /**
     * The ShopPushPromoNTS body is pushed for the shop, with tenantId as the only query value.
     */
    @POST("tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/single/push")
    Call<PromotionAck> postPromoAsNTSPush(@Path("shopId") String shopId,
                                          @Path("retOrgId") String retOrgId,
                                          @Body ShopPushPromoNTS shopPushPromoNTS,
                                          @Query("tenantId") String tenantId);
    /**
     * Has no shop path at all. Any shop context must be inside the ShopPromo body.
     */
    @POST("tret/v1/promo/ad")
    Call<PromotionAck> postPromoAd(@Body ShopPromo shopPromo);

    /**
     * The shop-scoped update. putUpdatePromo reaches the promo by promoId alone.
     */
    @PUT("tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/promoId/{promoId}/update")
    Call<PromotionAck> putPromoUpdate(@Path("shopId") String shopId,
                                      @Path("retOrgId") String retOrgId,
                                      @Path("promoId") String promoId,
                                      @Body ShopPromo shopPromo);

    /**
     * Deactivation still sends a full ShopPromo body alongside the promoId in the path.
     */
    @PUT("tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/promoId/{promoId}/deactivate")
    Call<PromotionAck> putPromoDeactivate(@Path("shopId") String shopId,
                                          @Path("retOrgId") String retOrgId,
                                          @Path("promoId") String promoId,
                                          @Body ShopPromo shopPromo);
    /**
     * Carries no shop or org segments, unlike putPromoUpdate, but sends the same body type.
     */
    @PUT("tret/v1/promo/promoId/{promoId}/update")
    Call<PromotionAck> putUpdatePromo(@Path("promoId") String promoId,
                                      @Body ShopPromo shopPromo);

    /**
     * The promoId-only counterpart of putPromoDeactivate, with the same body and reply types.
     */
    @PUT("tret/v1/promo/promoId/{promoId}/deactivate")
    Call<PromotionAck> putDeactivatePromo(@Path("promoId") String promoId,
                                          @Body ShopPromo shopPromo);
    /**
     * Returns a raw OkHttp ResponseBody. The caller must close it, by reading it fully or calling
     * close, or the connection is not released.
     */
    @GET("tret/v1/device/update")
    Call<ResponseBody> getUpdateUserIndex(@Query("tretUserId") String tretUserId,
                                          @Query("passCode") String passCode);

    /**
     * Registers a TretAppDevice with no user query. postAppDeviceIdUser adds tretUserId and uses
     * the subs1 route.
     */
    @POST("tret/v1/device/subs")
    Call<ResponseBody> postAppDeviceId(@Body TretAppDevice tretAppDevice);
    /**
     * Like postAppDeviceId, this returns a raw ResponseBody that the caller has to close.
     */
    @POST("tret/v1/user/subs1")
    Call<ResponseBody> postAppDeviceIdUser(@Body TretAppDevice tretAppDevice,
                                            @Query("tretUserId") String tretUserId);

    // update
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/cat/seq/all/update")
    Call<SKUAck> postUpdateCatSeqAll(@Path("shopId") String shopId,
                                     @Path("retOrgId") String retOrgId,
                                     @Body ShopSKUCatList shopSKUCatList);

    // update
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/sku/seq/all/update")
    Call<SKUAck> postUpdateSkuSeqAll(@Path("shopId") String shopId,
                                     @Path("retOrgId") String retOrgId,
                                     @Body ShopSKUItemList shopSKUItemList);

    /**
     * The category in {cat} is percent-encoded, so a name containing a slash or spaces still fills
     * a single segment.
     */
    @PUT("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/cat/{cat}/update")
    Call<SKUAck> putUpdateInventorySKUCat(@Path("shopId") String shopId,
                                           @Path("retOrgId") String retOrgId,
                                           @Path("cat") String cat,
                                           @Query("tretUserId") String tretUserId,
                                           @Body ShopSKUCat shopSKUCat);

    /**
     * Deletion uses POST so the ShopSKUCat can go as a body alongside the category path value.
     */
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/cat/{cat}/delete")
    Call<SKUAck> postDeleteInventorySKUCat(@Path("shopId") String shopId,
                                           @Path("retOrgId") String retOrgId,
                                           @Path("cat") String cat,
                                           @Query("tretUserId") String tretUserId,
                                           @Body ShopSKUCat shopSKUCat);

    /**
     * Adds one SKU item with a shopLevel query but no tretUserId.
     */
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/sku/add/single")
    Call<SKUAck> postAddShopSkuItem(@Path("shopId") String shopId,
                              @Path("retOrgId") String retOrgId,
                              @Query("shopLevel") String shopLevel,
                              @Body ShopSKUItem shopSKUItem);
    /**
     * The GET form of the order SKU list. getPostOrderSKUItemsList hits the same URL by POST with
     * a category body.
     */
    @GET("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/sku/list")
    Call<ShopSKUItemList> getOrderSKUItemsList(@Path("shopId") String shopId,
                                    @Path("retOrgId") String retOrgId,
                                    @Query("tretUserId") String tretUserId);



    /**
     * Names the SKU in the path and also sends the full ShopSKUItem as the body.
     */
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/sku/skuId/{skuId}/updateall")
    Call<SKUAck> postAllSKUUpdate(@Path("shopId") String shopId,
                                        @Path("retOrgId") String retOrgId,
                                        @Path("skuId") String skuId,
                                        @Query("shopLevel") String shopLevel,
                                        @Body ShopSKUItem shopSKUItem);

    /**
     * The template has no skuId placeholder, so the literal segment skuId is sent as written.
     * Which item changes must come from the body or the query.
     */
    @PUT("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/sku/skuId/update")
    Call<SKUAck> putUpdateSKUItem(@Path("shopId") String shopId,
                                        @Path("retOrgId") String retOrgId,
                                        @Query("shopLevel") String shopLevel,
                                        @Body ShopSKUItem shopSKUItem);

    /**
     * Sends only the path pair and the ShopSKUItem body, with no user or shopLevel query.
     */
    @PUT("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/remove")
    Call<SKUAck> putRemoveSKUItem(@Path("shopId") String shopId,
                                        @Path("retOrgId") String retOrgId,
                                        @Body ShopSKUItem shopSKUItem);

    /**
     * A POST delete carrying the item both in the skuId path value and in the body.
     */
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/sku/skuId/{skuId}/delete")
    Call<SKUAck> postSKUDelete(@Path("shopId") String shopId,
                                     @Path("retOrgId") String retOrgId,
                                     @Path("skuId") String skuId,
                                     @Query("shopLevel") String shopLevel,
                                     @Body ShopSKUItem shopSKUItem);


    /**
     * Posts straight to the org's inventory root, with no trailing action segment.
     */
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}")
    Call<SKUAck> postAddSKUItem(@Path("shopId") String shopId,
                                      @Path("retOrgId") String retOrgId,
                                      @Body ShopSKUItem shopSKUItem);

    //List
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/sku/publish/list")
    Call<PublishShopSKUList> getPostPublishShopSKUList(@Path("shopId") String shopId,
                                                       @Path("retOrgId") String retOrgId,
                                                       @Body PublishShopSKUListReq publishShopSKUListReq);

    /**
     * Returns the order-package OrderDetails, fully qualified because the supplier type holds the
     * simple name here.
     */
    @GET("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/orderId/{orderId}/details")
    Call<com.tt.tr.tret.model.order.OrderDetails> getOrderDetails(@Path("shopId") String shopId,
                                                                  @Path("retOrgId") String retOrgId,
                                                                  @Path("orderId") String orderId,
                                                                  @Query("tretUserId") String tretUserId);


    /**
     * Shares its URL with getSKUItemsList. POST with a ShopSKUCat body and a user query selects
     * this variant instead of the bare GET.
     */
    @POST("tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/sku/list")
    Call<ShopSKUItemList> getPostInventorySKUItemsList(@Path("shopId") String shopId,
                                                    @Path("retOrgId") String retOrgId,
                                                    @Query("tretUserId") String tretUserId,
                                                    @Body ShopSKUCat shopSKUCat);
    //requszt to shop
    @POST("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/neworder")
    Call<com.tt.tr.tret.model.order.OrderSummary> postCreateNewOrder(@Path("shopId") String shopId,
                                                                     @Path("retOrgId") String retOrgId,
                                                                     @Body com.tt.tr.tret.model.order.ShopNewOrder shopNewOrder,
                                                                     @Query("tretUserId") String tretUserId);

    /**
     * The admin update takes a full Shop body and answers with an AdminAck rather than a ShopAck.
     */
    @PUT("tret/v1/admin/shopId/{shopId}/retOrgId/{retOrgId}/update")
    Call<AdminAck> putUpdateShopDetail(@Path("shopId") String shopId,
                                       @Path("retOrgId") String retOrgId,
                                       @Query("tretUserId") String tretUserId,
                                       @Body Shop shop);

    /**
     * Admin listing is keyed only by the user and tenant query values.
     */
    @GET("tret/v1/admin/shop/list")
    Call<ShopList> getAdminShopList(@Query("tretUserId") String tretUserId,
                                    @Query("tenantId") String tenantId);
    /**
     * Removal uses PUT with a ShopDelete body, not a DELETE request.
     */
    @PUT("tret/v1/admin/shopId/{shopId}/retOrgId/{retOrgId}/remove")
    Call<AdminAck> putAdminRemoveShopDetail(@Path("shopId") String shopId,
                                            @Path("retOrgId") String retOrgId,
                                            @Query("tretUserId") String tretUserId,
                                            @Body ShopDelete shopDelete);
    // 4 Api
    @POST("tret/v1/account/shopId/{shopId}/retOrgId/{retOrgId}/expense/tnx")
    Call<ExpenseStatusAck> postExpenseTnxAdd(@Path("shopId") String shopId,
                                    @Path("retOrgId") String retOrgId,
                                    @Query("tretUserId") String tretUserId,
                                    @Body ExpenseTnx expenseTnx);
    //update
    @PUT("tret/v1/account/shopId/{shopId}/retOrgId/{retOrgId}/expense/tnx")
    Call<ExpenseStatusAck> putExpenseTnxUpdate(@Path("shopId") String shopId,
                                               @Path("retOrgId") String retOrgId,
                                               @Query("tretUserId") String tretUserId,
                                               @Body ExpenseTnx expenseTnx);


    /**
     * A POST so the ExpenseListReq can carry the filters. The reply is the transaction list.
     */
    @POST("tret/v1/account/shopId/{shopId}/retOrgId/{retOrgId}/expense/tnxlist")
    Call<ExpenseTnxList> postGetExpenseDetailList(@Path("shopId") String shopId,
                                                  @Path("retOrgId") String retOrgId,
                                                  @Query("tretUserId") String tretUserId,
                                                  @Body ExpenseListReq expenseListReq);

    /**
     * Uses a separate ExpTnxSummaryListReq body and returns summaries rather than individual
     * transactions.
     */
    @POST("tret/v1/account/shopId/{shopId}/retOrgId/{retOrgId}/expense/summary")
    Call<ExpTnxSummaryList> postGetExpenseSummaryList(@Path("shopId") String shopId,
                                                      @Path("retOrgId") String retOrgId,
                                                      @Query("tretUserId") String tretUserId,
                                                      @Body ExpTnxSummaryListReq expTnxSummaryListReq);
    //Type/Item
    @GET("tret/v1/home/type/config")
    Call<TypeItemConfig> getTypeItemConfig(@Query("tretUserId") String tretUserId,
                                           @Query("tenantId") String tenantId,
                                           @Query("itemType") String itemType);

    /**
     * Adds a type item as a banner and returns a customer-package CusAck.
     */
    @POST("tret/v1/home/banner/add/type")
    Call<CusAck> postAddTypeItemAsBanner(@Query("tretUserId") String tretUserId,
                                         @Query("tenantId") String tenantId,
                                         @Body TypeItemAsBanner typeItemAsBanner);
    /**
     * Current and history both POST the same SubCellDetailsSummaryReq body. Only the last path
     * segment differs.
     */
    @POST("tret/v1/subscription/shopId/{shopId}/retOrgId/{retOrgId}/summarylist/current")
    Call<SubCellDetailsSummaryList> getCurrentSubCellDetailsSummaryList(@Path("shopId") String shopId,
                                                       @Path("retOrgId") String retOrgId,
                                                       @Query("tretUserId") String tretUserId,
                                                                     @Body SubCellDetailsSummaryReq subCellDetailsSummaryReq);

    /**
     * Mirrors getCurrentSubCellDetailsSummaryList with the history segment in its place.
     */
    @POST("tret/v1/subscription/shopId/{shopId}/retOrgId/{retOrgId}/summarylist/history")
    Call<SubCellDetailsSummaryList> getHistorySubCellDetailsSummaryList(@Path("shopId") String shopId,
                                                                         @Path("retOrgId") String retOrgId,
                                                                         @Query("tretUserId") String tretUserId,
                                                                                  @Body SubCellDetailsSummaryReq subCellDetailsSummaryReq);

    // Customer Main Api


    //Cus/Trill
    @POST("tret/v1/customer/shopId/{shopId}/retOrgId/{retOrgId}/user/list")
    Call<TConShopUserList> getPostTConUserList(@Path("shopId") String shopId,
                                      @Path("retOrgId") String retOrgId,
                                      @Query("tretUserId") String tretUserId,
                                      @Query("tenantId") String tenantId,
                                          @Body TConShopUserListReq tConShopUserListReq);


    /**
     * The body parameter is listed first. Retrofit ignores parameter order, and the result is a
     * TConUserFootFallResult.
     */
    @POST("tret/v1/customer/shopId/{shopId}/retOrgId/{retOrgId}/user/add")
    Call<TConUserFootFallResult> postCreateNewTrillUserViaShop(@Body TConUserShopFootFall tConUserShopFootFall,
                                                 @Path("shopId") String shopId,
                                                 @Path("retOrgId") String retOrgId,
                                                 @Query("tretUserId") String tretUserId,
                                                 @Query("tenantId") String tenantId);

    /**
     * Tags a shop user with a PUT whose body is TConShopUserTagging, returning CusAck.
     */
    @PUT("tret/v1/customer/shopId/{shopId}/retOrgId/{retOrgId}/user/tag")
    Call<CusAck> putTConShopUserTag(@Body TConShopUserTagging tConShopUserTagging,
                                   @Path("shopId") String shopId,
                                   @Path("retOrgId") String retOrgId,
                                   @Query("tretUserId") String tretUserId,
                                   @Query("tenantId") String tenantId);


    /**
     * The mobile number is a path segment and is percent-encoded by Retrofit, the same as in
     * getUserAuthZShopList.
     */
    @GET("tret/v1/user/customer/mobileNo/{mobileNo}/comm")
    Call<TConUserCommOrderDetails> getUserOrderCommDetails(@Path("mobileNo") String mobileNo,
                                                           @Query("tretUserId") String tretUserId);

    /**
     * Four path values, including trillId, pick the order whose details are returned.
     */
    @GET("tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/orderId/{orderId}/trillId/{trillId}/comm")
    Call<TConUserCommDetails> getUserCommDetails(@Path("shopId") String shopId,
                                                        @Path("retOrgId") String retOrgId,
                                                        @Path("orderId") String orderId,
                                                        @Path("trillId") String trillId,
                                                        @Query("tretUserId") String tretUserId);

    @Multipart
    @POST("image/upload")
    Call<ImageUploadBody> postUploadImageOnEngine(@Part MultipartBody.Part filePart,
                                                  @Part("filePath") RequestBody filePath);

}
