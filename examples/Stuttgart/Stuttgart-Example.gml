<?xml version="1.0" encoding="UTF-8"?>
<!-- Small CityGML 2.0 example near Stuttgart (EPSG:25832 + heights in m). B1 (LoD2, gable roof) and
     B2 (LoD2, flat roof) touch; B3 (LoD2) has two building parts; B4 is an LoD1 block. -->
<core:CityModel xmlns:core="http://www.opengis.net/citygml/2.0" xmlns:bldg="http://www.opengis.net/citygml/building/2.0"
    xmlns:gen="http://www.opengis.net/citygml/generics/2.0" xmlns:gml="http://www.opengis.net/gml"
    xmlns:xlink="http://www.w3.org/1999/xlink" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
    xsi:schemaLocation="http://www.opengis.net/citygml/building/2.0 http://schemas.opengis.net/citygml/building/2.0/building.xsd
      http://www.opengis.net/citygml/generics/2.0 http://schemas.opengis.net/citygml/generics/2.0/generics.xsd">
  <gml:name>Stuttgart example</gml:name>
  <gml:boundedBy><gml:Envelope srsName="EPSG:25832" srsDimension="3">
    <gml:lowerCorner>513000 5403000 250</gml:lowerCorner><gml:upperCorner>513068 5403050 262</gml:upperCorner>
  </gml:Envelope></gml:boundedBy>
  <core:cityObjectMember><bldg:Building gml:id="B1">
    <bldg:function>1010</bldg:function><bldg:yearOfConstruction>1965</bldg:yearOfConstruction>
    <bldg:roofType>1030</bldg:roofType><bldg:storeysAboveGround>3</bldg:storeysAboveGround>
    <bldg:lod2Solid><gml:Solid><gml:exterior><gml:CompositeSurface>
      <gml:surfaceMember xlink:href="#B1_Ground_Poly"/>
      <gml:surfaceMember xlink:href="#B1_Wall_S_Poly"/>
      <gml:surfaceMember xlink:href="#B1_Wall_E_Poly"/>
      <gml:surfaceMember xlink:href="#B1_Wall_N_Poly"/>
      <gml:surfaceMember xlink:href="#B1_Wall_W_Poly"/>
      <gml:surfaceMember xlink:href="#B1_Roof_S_Poly"/>
      <gml:surfaceMember xlink:href="#B1_Roof_N_Poly"/>
    </gml:CompositeSurface></gml:exterior></gml:Solid></bldg:lod2Solid>
    <bldg:boundedBy><bldg:GroundSurface gml:id="B1_Ground"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B1_Ground_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513000 5403000 250 513000 5403008 250 513010 5403008 250 513010 5403000 250 513000 5403000 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:GroundSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:WallSurface gml:id="B1_Wall_S"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B1_Wall_S_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513000 5403000 250 513010 5403000 250 513010 5403000 259 513000 5403000 259 513000 5403000 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:WallSurface gml:id="B1_Wall_E"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B1_Wall_E_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513010 5403000 250 513010 5403008 250 513010 5403008 259 513010 5403004 262 513010 5403000 259 513010 5403000 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:WallSurface gml:id="B1_Wall_N"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B1_Wall_N_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513010 5403008 250 513000 5403008 250 513000 5403008 259 513010 5403008 259 513010 5403008 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:WallSurface gml:id="B1_Wall_W"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B1_Wall_W_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513000 5403008 250 513000 5403000 250 513000 5403000 259 513000 5403004 262 513000 5403008 259 513000 5403008 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:RoofSurface gml:id="B1_Roof_S"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B1_Roof_S_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513000 5403000 259 513010 5403000 259 513010 5403004 262 513000 5403004 262 513000 5403000 259</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:RoofSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:RoofSurface gml:id="B1_Roof_N"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B1_Roof_N_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513010 5403008 259 513000 5403008 259 513000 5403004 262 513010 5403004 262 513010 5403008 259</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:RoofSurface></bldg:boundedBy>
  </bldg:Building></core:cityObjectMember>
  <core:cityObjectMember><bldg:Building gml:id="B2">
    <bldg:function>1010</bldg:function><bldg:yearOfConstruction>1978</bldg:yearOfConstruction>
    <bldg:roofType>1000</bldg:roofType><bldg:storeysAboveGround>3</bldg:storeysAboveGround>
    <bldg:boundedBy><bldg:GroundSurface gml:id="B2_Ground"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B2_Ground_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513010 5403000 250 513010 5403008 250 513018 5403008 250 513018 5403000 250 513010 5403000 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:GroundSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:WallSurface gml:id="B2_Wall_S"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B2_Wall_S_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513010 5403000 250 513018 5403000 250 513018 5403000 259 513010 5403000 259 513010 5403000 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:WallSurface gml:id="B2_Wall_E"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B2_Wall_E_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513018 5403000 250 513018 5403008 250 513018 5403008 259 513018 5403000 259 513018 5403000 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:WallSurface gml:id="B2_Wall_N"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B2_Wall_N_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513018 5403008 250 513010 5403008 250 513010 5403008 259 513018 5403008 259 513018 5403008 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:WallSurface gml:id="B2_Wall_W"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B2_Wall_W_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513010 5403008 250 513010 5403000 250 513010 5403000 259 513010 5403008 259 513010 5403008 250</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
    <bldg:boundedBy><bldg:RoofSurface gml:id="B2_Roof"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
      <gml:Polygon gml:id="B2_Roof_Poly"><gml:exterior><gml:LinearRing>
        <gml:posList srsDimension="3">513010 5403000 259 513018 5403000 259 513018 5403008 259 513010 5403008 259 513010 5403000 259</gml:posList>
      </gml:LinearRing></gml:exterior></gml:Polygon>
    </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:RoofSurface></bldg:boundedBy>
  </bldg:Building></core:cityObjectMember>
  <core:cityObjectMember><bldg:Building gml:id="B3">
    <bldg:function>2000</bldg:function><bldg:yearOfConstruction>1995</bldg:yearOfConstruction>
    <bldg:roofType>1000</bldg:roofType>
    <bldg:consistsOfBuildingPart><bldg:BuildingPart gml:id="B3_P1">
      <bldg:boundedBy><bldg:GroundSurface gml:id="B3_P1_Ground"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P1_Ground_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513048 5403000 250 513048 5403010 250 513058 5403010 250 513058 5403000 250 513048 5403000 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:GroundSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:WallSurface gml:id="B3_P1_Wall_S"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P1_Wall_S_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513048 5403000 250 513058 5403000 250 513058 5403000 256 513048 5403000 256 513048 5403000 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:WallSurface gml:id="B3_P1_Wall_E"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P1_Wall_E_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513058 5403000 250 513058 5403010 250 513058 5403010 256 513058 5403000 256 513058 5403000 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:WallSurface gml:id="B3_P1_Wall_N"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P1_Wall_N_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513058 5403010 250 513048 5403010 250 513048 5403010 256 513058 5403010 256 513058 5403010 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:WallSurface gml:id="B3_P1_Wall_W"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P1_Wall_W_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513048 5403010 250 513048 5403000 250 513048 5403000 256 513048 5403010 256 513048 5403010 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:RoofSurface gml:id="B3_P1_Roof"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P1_Roof_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513048 5403000 256 513058 5403000 256 513058 5403010 256 513048 5403010 256 513048 5403000 256</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:RoofSurface></bldg:boundedBy>
    </bldg:BuildingPart></bldg:consistsOfBuildingPart>
    <bldg:consistsOfBuildingPart><bldg:BuildingPart gml:id="B3_P2">
      <bldg:boundedBy><bldg:GroundSurface gml:id="B3_P2_Ground"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P2_Ground_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513058 5403000 250 513058 5403010 250 513068 5403010 250 513068 5403000 250 513058 5403000 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:GroundSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:WallSurface gml:id="B3_P2_Wall_S"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P2_Wall_S_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513058 5403000 250 513068 5403000 250 513068 5403000 260 513058 5403000 260 513058 5403000 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:WallSurface gml:id="B3_P2_Wall_E"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P2_Wall_E_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513068 5403000 250 513068 5403010 250 513068 5403010 260 513068 5403000 260 513068 5403000 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:WallSurface gml:id="B3_P2_Wall_N"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P2_Wall_N_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513068 5403010 250 513058 5403010 250 513058 5403010 260 513068 5403010 260 513068 5403010 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:WallSurface gml:id="B3_P2_Wall_W"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P2_Wall_W_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513058 5403010 250 513058 5403000 250 513058 5403000 260 513058 5403010 260 513058 5403010 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:WallSurface></bldg:boundedBy>
      <bldg:boundedBy><bldg:RoofSurface gml:id="B3_P2_Roof"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember>
        <gml:Polygon gml:id="B3_P2_Roof_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513058 5403000 260 513068 5403000 260 513068 5403010 260 513058 5403010 260 513058 5403000 260</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:RoofSurface></bldg:boundedBy>
    </bldg:BuildingPart></bldg:consistsOfBuildingPart>
  </bldg:Building></core:cityObjectMember>
  <core:cityObjectMember><bldg:Building gml:id="B4">
    <gen:stringAttribute name="note"><gen:value>LoD1 block model</gen:value></gen:stringAttribute>
    <bldg:function>1010</bldg:function><bldg:yearOfConstruction>1920</bldg:yearOfConstruction>
    <bldg:storeysAboveGround>2</bldg:storeysAboveGround>
    <bldg:lod1Solid><gml:Solid><gml:exterior><gml:CompositeSurface>
      <gml:surfaceMember>
        <gml:Polygon gml:id="B4_Ground_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513000 5403040 250 513000 5403050 250 513012 5403050 250 513012 5403040 250 513000 5403040 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember>
      <gml:surfaceMember>
        <gml:Polygon gml:id="B4_Wall_S_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513000 5403040 250 513012 5403040 250 513012 5403040 257 513000 5403040 257 513000 5403040 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember>
      <gml:surfaceMember>
        <gml:Polygon gml:id="B4_Wall_E_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513012 5403040 250 513012 5403050 250 513012 5403050 257 513012 5403040 257 513012 5403040 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember>
      <gml:surfaceMember>
        <gml:Polygon gml:id="B4_Wall_N_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513012 5403050 250 513000 5403050 250 513000 5403050 257 513012 5403050 257 513012 5403050 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember>
      <gml:surfaceMember>
        <gml:Polygon gml:id="B4_Wall_W_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513000 5403050 250 513000 5403040 250 513000 5403040 257 513000 5403050 257 513000 5403050 250</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember>
      <gml:surfaceMember>
        <gml:Polygon gml:id="B4_Roof_Poly"><gml:exterior><gml:LinearRing>
          <gml:posList srsDimension="3">513000 5403040 257 513012 5403040 257 513012 5403050 257 513000 5403050 257 513000 5403040 257</gml:posList>
        </gml:LinearRing></gml:exterior></gml:Polygon>
      </gml:surfaceMember>
    </gml:CompositeSurface></gml:exterior></gml:Solid></bldg:lod1Solid>
  </bldg:Building></core:cityObjectMember>
</core:CityModel>
