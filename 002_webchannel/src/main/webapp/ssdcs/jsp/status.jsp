<%-- Stand-in for the payment server's status page (PaymentUtil checks it at yfs.ssdcs.url + /jsp/status.jsp). --%>OK
