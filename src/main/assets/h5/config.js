// 服务器地址：运行时改为本机的服务器
var DXP_SERVER = "http://localhost:8080";
