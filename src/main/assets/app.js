// Shared script of the app's pages: the shop server's address (its one setting), the functions that the
// screens call once a page has loaded, the menu, and what the pages' controls do. Java is reached as `Android`.
var SERVIDOR = 'http://localhost:3000/';

var usuario = '0';
var pedido = '0';

function $(id) {
    return document.getElementById(id);
}

function esc(valor) {
    return String(valor).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;')
        .replace(/"/g, '&quot;').replace(/'/g, '&#39;');
}

function api(ruta, metodo, datos) {
    var opciones = { method: metodo || 'GET', headers: { 'Content-Type': 'application/json' } };
    if (datos) {
        opciones.body = JSON.stringify(datos);
    }
    return fetch(SERVIDOR + ruta, opciones).then(function (respuesta) {
        return respuesta.json();
    });
}

// The app's screens; the cart is the one of the page's store, and the session links follow the user
function menu() {
    var nav = $('menu');
    if (!nav) {
        return;
    }
    var carritos = { mercado: 'irCarritoMercado', donus: 'irCarritoDonUs' };
    var enlaces = [['irInicio', 'Inicio'], ['irInicioRooster', 'Rooster'], ['irMercado', 'Mercado'], ['irDonUS', 'DonUS'],
        [carritos[document.body.dataset.tienda] || 'irCarrito', 'Carrito (<span id="cantidad">0</span>)'],
        ['irContacto', 'Contacto'], ['irInvitar', 'Invitar'], ['irTerminos', 'Términos'], ['irPoliticas', 'Políticas'],
        ['irMunicipio', 'Municipio']].concat(usuario === '0' ? [['irLogin', 'Ingresar']]
            : [['irMisDatos', 'Mis datos'], ['cerrarSesion', 'Cerrar sesión']]);
    nav.innerHTML = enlaces.map(function (enlace) {
        return '<a href="#" onclick="Android.' + enlace[0] + '(); return false">' + enlace[1] + '</a>';
    }).join(' | ');
}

function setUsuario(id, regId) {
    usuario = id || '0';
    menu();
}

function setUsu(id) {
    setUsuario(id);
    $('invitacion').value = 'Te invito a comprar en Rooster House. Mi código de invitación: ' + id;
}

function setPedido(id) {
    pedido = id || '0';
}

// Products of the page's store (all stores on the home page) that hold the text
function buscarTipo(tipo, texto) {
    var tienda = document.body.dataset.tienda;
    var filtro = (tienda ? 'tienda=' + tienda + '&' : '') + 'q=' + encodeURIComponent(texto || '');
    return api('productos?' + filtro).then(function (productos) {
        $('productos').innerHTML = productos.map(function (p) {
            return '<li><b>' + esc(p.nombre) + '</b> ' + esc(p.descripcion) + ' $' + p.precio +
                ' <button onclick="agregarAlCarrito(' + p.id + ', ' + p.precio + ')">Agregar</button></li>';
        }).join('') || '<li>No se encontraron productos</li>';
    });
}

// Adds the product to the open order, opening one for the user first when there is none
function agregarAlCarrito(productoId, precio) {
    pedido = Android.getPedidoInterno();
    var abierto = pedido !== '0' ? Promise.resolve() :
        api('pedidos', 'POST', { usuarioId: Number(usuario), estado: 'abierto' }).then(function (nuevo) {
            pedido = String(nuevo.id);
            Android.setPedido(pedido);
        });
    return abierto.then(function () {
        return api('lineas', 'POST', { pedidoId: Number(pedido), productoId: productoId, cantidad: 1, precio: precio });
    }).then(function () {
        Android.emitirAlerta('Producto agregado al carrito');
        return listarLineasPedido(pedido);
    });
}

function lineas(id) {
    return id && id !== '0' ? api('lineas?pedidoId=' + encodeURIComponent(id) + '&_expand=producto') : Promise.resolve([]);
}

function listarLineasPedido(id) {
    return lineas(id).then(function (lista) {
        $('cantidad').textContent = lista.length;
    });
}

function listarLineasPedidoCarrito(id) {
    return lineas(id).then(function (lista) {
        $('lineas').innerHTML = lista.map(function (l) {
            return '<li>' + l.cantidad + ' x ' + esc(l.producto.nombre) + ' $' + l.precio * l.cantidad + '</li>';
        }).join('') || '<li>El carrito está vacío</li>';
    });
}

function listarLineasPedido66(id) {
    return lineas(id).then(function (lista) {
        $('total').textContent = lista.reduce(function (total, l) {
            return total + l.precio * l.cantidad;
        }, 0);
    });
}

function usuarioActual() {
    return usuario !== '0' ? api('usuarios/' + encodeURIComponent(usuario)) : Promise.resolve(null);
}

function llenar(campos) {
    return usuarioActual().then(function (u) {
        campos.forEach(function (campo) {
            $(campo).value = u ? u[campo] || '' : '';
        });
    });
}

function retornarUsuarioCart() {
    return llenar(['nombre', 'direccion', 'telefono']);
}

function retornarUsuario() {
    return usuarioActual().then(function (u) {
        $('saludo').textContent = u ? 'Hola, ' + u.nick : '';
    });
}

function retornarUsuarioMisDatos(id) {
    setUsuario(id);
    return llenar(['nombre', 'nick', 'direccion', 'telefono']);
}

function confirmarPedido() {
    if (pedido === '0') {
        Android.emitirAlerta('El carrito está vacío');
        return Promise.resolve();
    }
    var entrega = { estado: 'confirmado', fecha: Android.getFechaCompleta(), nombre: $('nombre').value,
        direccion: $('direccion').value, telefono: $('telefono').value };
    return api('pedidos/' + encodeURIComponent(pedido), 'PATCH', entrega).then(function () {
        Android.setPedido('0');
        setPedido('0');
        Android.emitirAlerta('Pedido confirmado');
        return Promise.all([listarLineasPedidoCarrito('0'), listarLineasPedido66('0')]);
    });
}

function getPublicacion(id) {
    return api('publicaciones/' + encodeURIComponent(id)).then(function (publicacion) {
        $('titulo').textContent = publicacion.titulo;
        $('texto').textContent = publicacion.texto;
    });
}

function mostrarNotificacion(mensaje, titulo) {
    $('mensaje').textContent = mensaje;
    if (titulo) {
        $('titulo').textContent = titulo;
    }
}

function abrirSesion(u) {
    Android.cargarSesionUsuario(String(u.id), u.type, u.nombre, u.nick);
}

function iniciarSesion() {
    var filtro = 'email=' + encodeURIComponent($('email').value) + '&password=' + encodeURIComponent($('password').value);
    return api('usuarios?' + filtro).then(function (usuarios) {
        if (usuarios.length) {
            abrirSesion(usuarios[0]);
        } else {
            Android.emitirAlerta('E-mail o contraseña incorrectos');
        }
    });
}

function registrarse() {
    return api('usuarios', 'POST', { nombre: $('nombre').value, nick: $('nick').value, email: $('email').value,
        password: $('password').value, type: 'app', direccion: '', telefono: '' }).then(abrirSesion);
}

function guardarDatos() {
    return api('usuarios/' + encodeURIComponent(usuario), 'PATCH', { nombre: $('nombre').value, nick: $('nick').value,
        direccion: $('direccion').value, telefono: $('telefono').value }).then(function () {
        Android.emitirAlerta('Datos guardados');
    });
}

menu();
