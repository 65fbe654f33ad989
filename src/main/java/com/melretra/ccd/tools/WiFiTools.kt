/*
 * Handles local-network discovery over Android NSD (DNS-SD) and reads the device's hotspot
 * address. registerService advertises this device under its name on the shared service type and
 * port, keeping the listener so unregisterService can later withdraw it. scanLocalNetwork browses
 * for the same service type and resolves each found service into a name and host address. After
 * one second it stops browsing and hands back what was collected. Both paths store their
 * NsdManager in the shared nsdManager field, so whichever ran last owns it.
 */
package com.melretra.ccd.tools

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.provider.Settings
import com.apkfuns.logutils.LogUtils
import com.melretra.ccd.beans.WiFiBean
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections

object WiFiTools {


    // 获取热点IP地址
    fun getHotspotIpAddress(): String? {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                if (networkInterface.name.startsWith("ap") || networkInterface.name.startsWith("wlan")) {
                    val inetAddressEnumeration = networkInterface.inetAddresses
                    while (inetAddressEnumeration.hasMoreElements()) {
                        val address = inetAddressEnumeration.nextElement()
                        if (!address.isLoopbackAddress && address.isSiteLocalAddress) {
                            return address.hostAddress
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }


    /**
     * 扫描局域网内的设备
     */
    fun scanLocalNetwork(context: Context, callback: (List<WiFiBean>) -> Unit) {
        nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
        // Locked wrapper, so every add and the final copy go through the same monitor.
        val device = Collections.synchronizedList(arrayListOf<WiFiBean>())
        resolveListener = object : NsdManager.ResolveListener {
            override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                LogUtils.e("解析失败: $errorCode")
            }

            override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                val ip: InetAddress = serviceInfo.host
                val port: Int = serviceInfo.port
                LogUtils.e("解析到服务: $ip:$port")
                val wifi = WiFiBean(serviceInfo.serviceName, serviceInfo.host.hostAddress)
                device.add(wifi)
            }
        }

        val discoveryListener = object : NsdManager.DiscoveryListener {
            // Start and stop failures are ignored; a failed start yields an empty list when the
            // timer fires.
            override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {
            }

            override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {
            }

            override fun onDiscoveryStarted(serviceType: String) {
                LogUtils.e("NsdManager", "服务发现开始")
            }

            // A null service is ignored. Each found service needs its own resolve listener because
            // NsdManager rejects a listener that is already in use.
            override fun onServiceFound(service: NsdServiceInfo?) {
                // 服务被发现
                service?.let {
                    LogUtils.e("NsdManager", "发现服务: ${it.serviceName}, ${it.host}:${it.port}")
                    // 每个发现的服务使用单独的解析监听器
                    val serviceResolveListener = object : NsdManager.ResolveListener {
                        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                            LogUtils.e("NsdManager", "解析失败: $errorCode")
                        }

                        // A repeated announcement resolves again and is appended again, since the
                        // list does not deduplicate.
                        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                            val ip: InetAddress = serviceInfo.host
                            val port: Int = serviceInfo.port
                            LogUtils.e("解析到服务: $ip:$port")
                            val wifi = WiFiBean(serviceInfo.serviceName, serviceInfo.host.hostAddress)
                            // Entries are added from NSD callback threads as resolutions finish;
                            // the callback below receives a copy taken after 1 s.
                            device.add(wifi)
                        }
                    }
                    // 如果需要连接到服务，可以解析它
                    nsdManager?.resolveService(it, serviceResolveListener)
                }

            }

            // Lost services are only logged; entries already collected stay in the list.
            override fun onServiceLost(p0: NsdServiceInfo?) {
                LogUtils.e("NsdManager", "丢失服务: ${p0?.serviceName}")
            }

            override fun onDiscoveryStopped(serviceType: String) {
                LogUtils.e("NsdManager", "服务发现停止")
            }


        }
        nsdManager?.let {
            // 发现局域网内的 "_remotecam._tcp." 服务
            it.discoverServices(Constants.serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
        }
        // 等待 1 秒后回调已解析到的设备
        val manager = nsdManager
        // Uses the manager captured just above, so a later reassignment of nsdManager does not
        // change which instance stops this discovery.
        Thread {
            // Fixed 1000 ms window; services resolved after it are not reported.
            Thread.sleep(1000 * 1)
            runCatching { manager?.stopServiceDiscovery(discoveryListener) }
            // The callback runs on this background thread with a snapshot copy, so UI work has to
            // be moved to the main thread by the caller.
            callback(synchronized(device) { device.toList() })
        }.start()

    }

    internal var nsdManager: NsdManager? = null

    private var resolveListener: NsdManager.ResolveListener? = null

    private var registrationListener: NsdManager.RegistrationListener? = null

    fun getDeviceName(context: Context): String {

        // Uses the user-visible device name from global settings and falls back to the model
        // string when the setting is absent.
        return Settings.Global.getString(context.contentResolver, "device_name") ?: Build.MODEL
    }

    /**
     * Advertises this device with PROTOCOL_DNS_SD. Outcomes arrive asynchronously in the listener
     * and are only logged.
     */
    fun registerService(context: Context) {
        nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
        val name = getDeviceName(context)
        val serviceInfo = NsdServiceInfo().apply {
            // 服务名称使用设备名
            serviceName = name
            // 服务类型
            serviceType = Constants.serviceType
            // 指定服务将在哪个端口上监听
            port = Constants.port
        }

        val registrationListener = object : NsdManager.RegistrationListener {
            override fun onRegistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
                // 如果注册失败，这里会被调用
                LogUtils.e("NsdManager", "服务注册失败，错误码：$errorCode")
            }

            override fun onServiceRegistered(serviceInfo: NsdServiceInfo?) {
                // 如果注册成功，这里会被调用
                LogUtils.e("NsdManager", "服务已注册：${serviceInfo?.serviceName}")
            }

            override fun onServiceUnregistered(serviceInfo: NsdServiceInfo?) {
                // 当服务被注销时，这里会被调用
                LogUtils.e("NsdManager", "服务已注销")
            }

            override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
                // 如果注销失败，这里会被调用
                LogUtils.e("NsdManager", "注销服务失败，错误码：$errorCode")
            }
        }
        // Calling registerService again replaces this field, so only the newest registration can
        // be unregistered.
        this.registrationListener = registrationListener

        /// 注册服务
        nsdManager?.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)
    }

    fun unregisterService() {
        // 注销时必须使用注册时传入的监听器
        val listener = registrationListener ?: return
        nsdManager?.unregisterService(listener)
        // Cleared afterwards so a second call returns early instead of unregistering the same
        // listener twice.
        registrationListener = null
    }
}
