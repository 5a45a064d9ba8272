/*
 * Turns a platform geocoder Address into a path of nodes from the area tree that getAreaList
 * returns, matching the address's country, admin area, locality and sub-admin area against each
 * node's name, name_hans, name_jp and name_us. getAreas first picks a top-level node with
 * getCountryNode, which needs the exact name. It then goes down with findNodeWithName, a
 * depth-first search that accepts a node when either text contains the other. Each region has its
 * own rule for which address field picks the next level. ifInChinaMainLand is a separate check on
 * country code "CN" that excludes Hong Kong, Macao and Taiwan admin areas.
 */
package com.lorvitix.us.utils

import android.location.Address
import com.lorvitix.us.model.user.LocationDataBean
import com.lorvitix.us.ui.store.choose_city.getAreaList

//根据当前定位获取对应区域 address 定位地址
fun getAreas(address: Address? = null): MutableList<LocationDataBean.AreaList> {
    // Result runs from the country node down to the deepest matched level, e.g. [country,
    // province, city]; it is empty for a null address or one without a country, and levels that
    // find no node (or that the address leaves out) are left out.
    val res = mutableListOf<LocationDataBean.AreaList>()

    if (address == null) {
        return res
    }
    // Only the country is required; a missing province or city becomes "", so the isNotEmpty
    // checks below skip that level.
    val country = address.countryName ?: return res
    val province = address.adminArea ?: ""
    val city = address.locality ?: ""

    // The first matching branch wins, and the China branch comes first. So an address with country
    // "China" and admin area "Hong Kong" resolves under the "中国香港" node, the same node used when
    // Hong Kong is reported as the country itself.
    when {
        country.contains("中国") || country.contains("中國") || country.contains("China") -> {
            when {
                province.contains("香港") || province.contains("Hong Kong") -> {
                    //属于香港 按子行政区查找
                    getCountryNode("中国香港")!!.let {
                        res.add(it)

                        val subAdminArea = address.subAdminArea ?: ""
                        if (subAdminArea.isNotEmpty()) {
                            // The search starts at the country node and goes to any depth, not
                            // only its direct children. It returns the first match in pre-order.
                            val subAdminNode = findNodeWithName(it, subAdminArea)
                            if (subAdminNode != null) {
                                res.add(subAdminNode)
                            }
                        }
                    }
                }

                province.contains("澳门") || province.contains("澳門") || province.contains("Macao") || province.contains(
                    "Macau"
                ) -> {
                    //属于澳门
                    getCountryNode("中国澳门")!!.let {
                        res.add(it)

                        val subAdminArea = address.subAdminArea ?: ""
                        if (subAdminArea.isNotEmpty()) {
                            val subAdminNode = findNodeWithName(it, subAdminArea)
                            if (subAdminNode != null) {
                                res.add(subAdminNode)
                            }
                        }
                    }
                }

                province.contains("台湾") || province.contains("台灣") || province.contains("Taiwan") -> {
                    //属于台湾 优先按城市查找 没有城市再按子行政区查找
                    getCountryNode("中国台湾")!!.let {
                        res.add(it)

                        // A locality that is present but finds no node does not fall back to the
                        // sub-admin area; that field is read only when the locality is empty.
                        if (city.isNotEmpty()) {
                            val cityNode = findNodeWithName(it, city)
                            if (cityNode != null) {
                                res.add(cityNode)
                            }
                        } else {
                            val subAdminArea = address.subAdminArea ?: ""
                            if (subAdminArea.isNotEmpty()) {
                                val subAdminNode = findNodeWithName(it, subAdminArea)
                                if (subAdminNode != null) {
                                    res.add(subAdminNode)
                                }
                            }
                        }
                    }
                }

                else -> {
                    //中国大陆
                    getCountryNode("中国大陆")!!.let {
                        res.add(it)

                        // The city is searched only inside the matched province node, so no city
                        // is added when the province lookup fails.
                        if (province.isNotEmpty()) {
                            val provinceNode = findNodeWithName(it, province)
                            if (provinceNode != null) {
                                res.add(provinceNode)

                                if (city.isNotEmpty()) {
                                    val cityNode = findNodeWithName(provinceNode, city)
                                    if (cityNode != null) {
                                        res.add(cityNode)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // These single-region branches treat the admin area as the one lower level, searched
        // anywhere under the region node.
        country.contains("香港") || country.contains("Hong Kong") -> {
            //香港
            getCountryNode("中国香港")!!.let {
                res.add(it)

                if (province.isNotEmpty()) {
                    val provinceNode = findNodeWithName(it, province)
                    if (provinceNode != null) {
                        res.add(provinceNode)
                    }
                }
            }
        }

        country.contains("澳门") || country.contains("澳門") || country.contains("Macao") || country.contains(
            "Macau"
        ) -> {
            //澳门
            getCountryNode("中国澳门")!!.let {
                res.add(it)

                if (province.isNotEmpty()) {
                    val provinceNode = findNodeWithName(it, province)
                    if (provinceNode != null) {
                        res.add(provinceNode)
                    }
                }
            }
        }

        country.contains("台湾") || country.contains("台灣") || country.contains("Taiwan") -> {
            //台湾
            getCountryNode("中国台湾")!!.let {
                res.add(it)

                if (province.isNotEmpty()) {
                    val provinceNode = findNodeWithName(it, province)
                    if (provinceNode != null) {
                        res.add(provinceNode)
                    }
                }
            }
        }

        country.contains("日本") || country.contains("Japan") -> {
            //日本
            getCountryNode("日本")!!.let {
                res.add(it)

                if (province.isNotEmpty()) {
                    val provinceNode = findNodeWithName(it, province)
                    if (provinceNode != null) {
                        res.add(provinceNode)
                    }
                }
            }
        }

        country.contains("美国") || country.contains("美國") || country.contains("United States") || country.contains(
            "米国"
        ) || country.contains("アメリカ合衆国") -> {
            //美国
            getCountryNode("美国")!!.let {
                res.add(it)

                // The United States search only looks at direct children, state and then city,
                // rather than calling findNodeWithName. For example, a province "California"
                // matches the child whose name_us is "California", and a city is then looked for
                // only among that state's children.
                var findProvinceNode: LocationDataBean.AreaList? = null
                //根据州名在国家节点的children中查找州
                if (province.isNotEmpty()) {
                    // The !! throws if the United States node has a null children list.
                    for (value in it.children!!) {
                        if (value.name.contains(province) || value.name_hans.contains(province) || value.name_jp.contains(province) || value.name_us.contains(
                                province
                            ) ||
                            province.contains(value.name) || province.contains(value.name_hans) || province.contains(
                                value.name_jp
                            ) || province.contains(value.name_us)
                        ) {
                            findProvinceNode = value
                            break
                        }
                    }
                }

                if (findProvinceNode != null) {
                    res.add(findProvinceNode)
                    //市
                    if (city.isNotEmpty()) {
                        // The !! throws if the matched state node has a null children list; an
                        // empty list just adds no city.
                        for (value in findProvinceNode.children!!) {
                            if (value.name.contains(city) || value.name_hans.contains(city) || value.name_jp.contains(city) || value.name_us.contains(
                                    city
                                ) ||
                                city.contains(value.name) || city.contains(value.name_hans) || city.contains(
                                    value.name_jp
                                ) || city.contains(value.name_us)
                            ) {
                                res.add(value)
                                break
                            }
                        }
                    }



                }
            }
        }

        // Canada adds at most one level below the country, from the admin area.
        country.contains("加拿大") || country.contains("Canada") || country.contains("カナダ") -> {
            //加拿大 只查找州
            getCountryNode("加拿大")!!.let {
                res.add(it)

                if (province.isNotEmpty()) {
                    val provinceNode = findNodeWithName(it, province)
                    if (provinceNode != null) {
                        res.add(provinceNode)
                    }
                }
            }
        }

        else -> {
            //以上都不是 检测数据里是否存在对应定位国家 存在就归属添加
            val countries = getAreaList()
            for (value in countries) {
                if (value.name.contains(country) || value.name_hans.contains(country) || value.name_jp.contains(
                        country
                    ) || value.name_us.contains(country) ||
                    country.contains(value.name) || country.contains(value.name_hans) || country.contains(
                        value.name_jp
                    ) || country.contains(value.name_us)
                ) {
                    //对应定位地址的国家 name name_hans name_jp name_us 任何一个与国家名互相包含即命中
                    res.add(value)
                    break
                }
            }
        }
    }

    return res

}

//判断是否是中国大陆定位地址
fun ifInChinaMainLand(address: Address? = null): Boolean {
    // The result depends on the ISO country code rather than the country name, so a null address
    // or a null or non-"CN" code gives false.
    if (address == null) {
        return false
    }
    val countryCode = address.countryCode
    val province = address.adminArea ?: ""

    if (countryCode == "CN" && !province.contains("香港") && !province.contains("Hong Kong") && !province.contains(
            "澳门"
        ) && !province.contains("澳門") && !province.contains("Macao") && !province.contains("Macau") &&
        !province.contains("台湾") && !province.contains("台灣") && !province.contains("Taiwan")
    ) {
        //属于中国大陆
        return true
    }

    return false
}

//查找对应节点
fun findNodeWithName(
    rootNode: LocationDataBean.AreaList,
    name: String
): LocationDataBean.AreaList? {
    // Any string contains "", so without this guard an empty name would match the root node at
    // once.
    if (name == "") {
        return null
    }
    // Containment is tested both ways, so an address text "广东省" matches a node named "广东", and an
    // address text "广东" matches a node named "广东省".
    if (rootNode.name.contains(name) || rootNode.name_hans.contains(name) ||
        rootNode.name_jp.contains(name) || rootNode.name_us.contains(name) ||
        name.contains(rootNode.name) || name.contains(rootNode.name_hans) ||
        name.contains(rootNode.name_jp) || name.contains(rootNode.name_us)
    ) {

        return rootNode
    }


    // Children are tried in list order, and the first match in any subtree is returned. An
    // earlier, looser match therefore wins over a closer match that comes later.
    rootNode.children?.forEach {
        val foundNode = findNodeWithName(it, name)
        if (foundNode != null) {
            return foundNode
        }
    }
    return null
}

//按照国家名查找
fun getCountryNode(name: String): LocationDataBean.AreaList? {
    // Only top-level entries are scanned, comparing name for equality; null is returned when none
    // matches.
    val list = getAreaList()
    for (i in list) {
        if (i.name == name) {
            return i
        }
    }
    return null
}
