/*
 * Part of the backend replacement (see BackendServer): the endpoints the app calls, each doing the real work
 * on the Store.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;

final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(BackendServer s) {
        AccountsEndpoints.register(s); // accounts

        BrowsingEndpoints.register(s); // browsing

        DetailBuyEndpoints.register(s); // detail, cart, ordering, paying

        MyOrdersEndpoints.register(s); // my orders

        MyEndpoints.register(s); // the Me side

        FuturesEndpoints.register(s); // futures lists
        MerchantEndpoints.register(s); // the merchant side

        DriverGuideEndpoints.register(s); // driver, leader/guide

        // netPay.htm (userId, orderNumber, amount, extAmount), the UnionPay page the pay screen's WebView loads:
        // the billing stand-in page stubs/server/netPay.html, which says card payment is not available here and
        // never reports paid.
        s.on("netPay", call -> Files.readAllBytes(Paths.get("stubs/server/netPay.html")));

        // fileUpload.htm (multipart: userID, file) -> UploadPicResult {data: {picUrl}}; the picture is then served
        // under every context root.
        s.on("fileUpload", call -> {
            byte[] file = call.files.get("file");
            if (file == null || file.length == 0) {
                return fail(1, "没有文件");
            }
            String path = "upload/" + call.get("userID") + "_" + call.store.newId() + ".jpg";
            call.store.files.put(path, file);
            Map<String, Object> pic = new LinkedHashMap<String, Object>();
            pic.put("picUrl", path);
            return ok(pic);
        });
    }
}
